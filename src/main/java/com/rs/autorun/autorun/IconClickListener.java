package com.rs.autorun.autorun;

import android.view.View;

import com.rs.autorun.apps.model.AppEntry;

/**
 * A tap on a row's icon selects its app and opens the quick-action menu below the icon.
 */
final class IconClickListener implements View.OnClickListener {
	private final AutorunFragment fragment;
	private final AppViewHolder holder;

	IconClickListener(AutorunFragment fragment, AppViewHolder holder) {
		this.fragment = fragment;
		this.holder = holder;
	}

	@Override
	public void onClick(View v) {
		fragment.selectedApp = (AppEntry) holder.iconView.getTag();
		fragment.quickActions.show(holder.iconView);
	}
}
