package com.rs.autorun;

import android.content.DialogInterface;
import android.util.Log;

import com.rs.autorun.misc.AppPreferences;
import com.rs.device.AppConfig;
import com.rs.device.ProStatus;

/**
 * "Retry" of ActionbarActivity's failed licence dialog (10): checks the pro app and the stored
 * donator code again; the activity hears the answer through its LicenseCallback.
 */
final class BadProRetryListener implements DialogInterface.OnClickListener {
	private final ActionbarActivity activity;

	BadProRetryListener(ActionbarActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			ProStatus.checkProStatus(AppPreferences.getInstance(activity).donatorStatus, false);
		} catch (ProStatus.LicenseException e) {
			Log.w(AppConfig.logTag, "Licence check: " + e.getMessage());
		}
	}
}
