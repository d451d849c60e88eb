package com.mobclix.android.sdk;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Mobclix ad SDK (an ad service, not rebuilt here): the session start and end
 * that AutorunActivity reports, written to the log.
 */
public final class Mobclix {
	private static final String TAG = "Mobclix";

	private Mobclix() {
	}

	public static void onCreate(Activity activity) {
		Log.d(TAG, "session start: " + activity.getClass().getSimpleName());
	}

	public static void onStop(Activity activity) {
		Log.d(TAG, "session end: " + activity.getClass().getSimpleName());
	}
}
