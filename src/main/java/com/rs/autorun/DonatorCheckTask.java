package com.rs.autorun;

import android.os.AsyncTask;

import com.rs.device.ProStatus;

/**
 * Has ProStatus check AutorunActivity's saved donator code; ProStatus tells the activity's
 * ProcessHandler when the answer is in.
 */
final class DonatorCheckTask extends AsyncTask<String, Void, Void> {
	private final AutorunActivity activity;

	DonatorCheckTask(AutorunActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Void doInBackground(String... codes) {
		ProStatus.addHandler(activity.handler);
		try {
			ProStatus.checkProStatus(codes[0], false);
		} catch (ProStatus.LicenseException e) {
			// the pro app is too old: not a donator, as the state says
		}
		return null;
	}
}
