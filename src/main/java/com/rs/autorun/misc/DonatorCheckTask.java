package com.rs.autorun.misc;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.rs.autorun.R;
import com.rs.device.ProStatus;

import common.AppChecker;
import common.Config;

/**
 * Has ProStatus check a donator code entered in misc.AutorunPreferences. When the answer is in,
 * the result is told and the prevent and cn mode boxes are locked or freed.
 */
final class DonatorCheckTask extends AsyncTask<String, Void, Void> {
	/** ProStatus holds its handlers weakly, so the one of the last check is kept here. */
	private static Handler resultHandler;

	DonatorCheckTask(final AutorunPreferences activity) {
		resultHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (activity.isDestroyed())
					return;
				String message = Config.checkDonor(activity)
						? activity.getString(R.string.pop_donate_thank) + " " + Config.donorName + "."
						: activity.getString(R.string.pop_donate_nf);
				AppChecker.showToast(message, Toast.LENGTH_SHORT, activity.getApplicationContext());
				activity.refreshToggles();
			}
		};
	}

	@Override
	protected Void doInBackground(String... codes) {
		ProStatus.addHandler(resultHandler);
		try {
			ProStatus.checkProStatus(codes[0], false);
		} catch (ProStatus.LicenseException e) {
			// the pro app is too old: not a donator, as the state says
		}
		return null;
	}
}
