package com.rs.autorun.receiver;

import android.view.View;

import model.AppInfo;

/**
 * A tap on a row's icon selects its app and opens the quick-action menu below the icon.
 */
final class IconClickListener implements View.OnClickListener {
	private final ReceiverFragment fragment;

	IconClickListener(ReceiverFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View icon) {
		fragment.appInfo = (AppInfo) icon.getTag();
		fragment.quickActions.show(icon);
	}
}
