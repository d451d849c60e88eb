package com.rs.device;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

/**
 * Application base class: onCreate runs onInitialize, where the subclass creates the analytics
 * tracker.
 */
public abstract class BaseApplication extends Application {
	protected static Tracker tracker;

	@Override
	public void onCreate() {
		super.onCreate();
		onInitialize();
	}

	public abstract void onInitialize();

	public static Tracker getAnalyticsTracker() {
		return tracker;
	}
}
