package com.rs.autorun;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.util.Log;

import com.rs.device.AppConfig;
import helper.UiHelper;

/**
 * "Move it" of ActionbarActivity's external-storage dialog (0): opens this app's system details,
 * where it can be moved to internal storage.
 */
final class MoveToInternalListener implements DialogInterface.OnClickListener {
	private final ActionbarActivity activity;

	MoveToInternalListener(ActionbarActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			activity.startActivity(UiHelper.getAppDetailsIntent(activity.getPackageName()));
		} catch (ActivityNotFoundException e) {
			Log.e(AppConfig.logTag, "No app details screen", e);
		}
	}
}
