package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Analytics' entry point (GoogleAnalytics): hands out trackers that keep
 * their hits in memory and send nothing.
 */
public final class d {
	private static d instance;

	public static synchronized d a(final Context context) {
		if (instance == null) {
			instance = new d();
		}
		return instance;
	}

	/** A new tracker. */
	public Tracker c() {
		return new Tracker();
	}
}
