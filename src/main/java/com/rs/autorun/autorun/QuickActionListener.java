package com.rs.autorun.autorun;

import android.view.View;

import com.rs.autorun.ActionbarActivity;
import com.rs.autorun.R;
import com.rs.autorun.apps.model.AppEntry;

import helper.UiHelper;
import quickaction.QuickActionMenu;

/**
 * The quick actions of AutorunFragment's selected app, by position in the order onCreateView adds
 * them: toggle, details (dialog 3), manage, uninstall, switch to. They do what the context menu's
 * items of the same ids do.
 */
final class QuickActionListener implements QuickActionMenu.OnActionItemClickListener {
	private final AutorunFragment fragment;

	QuickActionListener(AutorunFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(View anchor, int position) {
		AppEntry app = fragment.selectedApp;
		switch (position) {
			case 0:
				// The anchor is the row's icon; the state text beside it is animated.
				fragment.animateToggle(app, ((View) anchor.getParent()).findViewById(R.id.rBottomLeft));
				break;
			case 1:
				ActionbarActivity.dialogIcon = app.icon;
				ActionbarActivity.dialogTitle = app.label + " " + fragment.getString(R.string.dialog_details);
				ActionbarActivity.dialogMessage = "Name: " + app.label + "\n\nPackage: " + app.processName + "\n";
				fragment.getActivity().showDialog(3);
				break;
			case 2:
				fragment.startActivity(UiHelper.getAppDetailsIntent(app.processName));
				break;
			case 3:
				fragment.startActivity(UiHelper.getUninstallIntent(app.processName));
				break;
			case 4:
				fragment.startActivity(UiHelper.getSwitchIntent(fragment.mContext, app.processName));
				break;
		}
	}
}
