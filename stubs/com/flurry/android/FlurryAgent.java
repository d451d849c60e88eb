package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Flurry analytics SDK (an analytics service, not rebuilt here): the session
 * start and end and the events that ActionbarActivity and AutorunActivity report, written to the
 * log.
 */
public final class FlurryAgent {
	private static final String TAG = "Flurry";

	private FlurryAgent() {
	}

	public static void onStartSession(Context context, String apiKey) {
		Log.d(TAG, "session start: " + context.getClass().getSimpleName());
	}

	public static void onEndSession(Context context) {
		Log.d(TAG, "session end: " + context.getClass().getSimpleName());
	}

	public static void onEvent(String event, Map<String, String> parameters) {
		Log.d(TAG, "event: " + event);
	}

	/** The event call under its short name, as ActionbarActivity makes it. */
	public static void a(String event) {
		onEvent(event, null);
	}
}
