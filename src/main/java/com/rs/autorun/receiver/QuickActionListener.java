package com.rs.autorun.receiver;

import android.view.View;

import com.rs.autorun.R;

import helper.UiHelper;
import model.AppInfo;
import quickaction.QuickActionMenu;

/**
 * The quick actions of ReceiverFragment's selected app, by position in the order onCreateView adds
 * them: restore, details (dialog 5), manage, uninstall, switch to. They do what the context menu's
 * items of the same ids do.
 */
final class QuickActionListener implements QuickActionMenu.OnActionItemClickListener {
	private final ReceiverFragment fragment;

	QuickActionListener(ReceiverFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(View anchor, int position) {
		AppInfo app = fragment.appInfo;
		switch (position) {
			case 0:
				int restored = app.restoreReceivers(fragment.mContext, true);
				UiHelper.showToast(String.format(fragment.getString(R.string.pop_n_receivers_restored), restored), fragment.mContext);
				break;
			case 1:
				fragment.showAppDetails(app);
				break;
			case 2:
				fragment.startActivity(UiHelper.appDetailsIntent(app.packageName));
				break;
			case 3:
				fragment.startActivity(UiHelper.uninstallIntent(app.packageName));
				break;
			case 4:
				fragment.startActivity(UiHelper.switchToIntent(fragment.mContext, app.packageName));
				break;
		}
	}
}
