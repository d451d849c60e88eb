package com.rs.autorun;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

import common.Config;

/**
 * AutorunActivity's handler: when a donator check ends (ProStatus tells it), the banner is shown
 * or hidden for the new state, without a toast.
 */
final class ProcessHandler extends Handler {
	private final WeakReference<AutorunActivity> activityRef;

	ProcessHandler(AutorunActivity activity) {
		super(Looper.getMainLooper());
		activityRef = new WeakReference<AutorunActivity>(activity);
	}

	@Override
	public void handleMessage(Message msg) {
		final AutorunActivity activity = activityRef.get();
		if (activity != null && !activity.isFinishing()) {
			Config.checkDonor(activity);
			activity.updateDonationState(false);
		}
	}
}
