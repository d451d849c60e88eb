package com.rs.autorun;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.util.Log;

import com.rs.device.AppConfig;

import helper.UiHelper;

/**
 * "Move it" of the external-storage dialog of ActionbarActivity (0) and of AutorunActivity (3, as
 * MoveListener): opens this app's system details, where it can be moved to internal storage.
 */
class MoveToInternalListener implements DialogInterface.OnClickListener {
	private final Activity activity;

	MoveToInternalListener(Activity activity) {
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
