package com.rs.autorun;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Told by ProStatus when a licence check has ended; ActionbarActivity then shows or hides its
 * banner and failure dialog for the new state. Only a weak reference to the activity is kept.
 */
final class LicenseCallback extends Handler {
	private final WeakReference<ActionbarActivity> activityRef;

	LicenseCallback(ActionbarActivity activity) {
		super(Looper.getMainLooper());
		activityRef = new WeakReference<ActionbarActivity>(activity);
	}

	@Override
	public void handleMessage(Message msg) {
		ActionbarActivity activity = activityRef.get();
		if (activity != null && !activity.isFinishing())
			activity.validateLicense();
	}
}
