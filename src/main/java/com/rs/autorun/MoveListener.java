package com.rs.autorun;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.util.Log;

import common.AppChecker;
import common.AppInfo;

/**
 * "Move it" of AutorunActivity's external-storage dialog (3): opens this app's system details,
 * where it can be moved to internal storage.
 */
final class MoveListener implements DialogInterface.OnClickListener {
	private final AutorunActivity activity;

	MoveListener(AutorunActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			activity.startActivity(AppChecker.appInfoIntent(activity.getPackageName()));
		} catch (ActivityNotFoundException e) {
			Log.e(AppInfo.logTag, "No app details screen", e);
		}
	}
}
