package com.rs.autorun.misc;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.preference.Preference;
import android.util.Log;

import com.rs.device.AppConfig;

/**
 * A link of misc.AutorunPreferences: opens its page. Without an app for it the click is only
 * logged; it is never consumed.
 */
abstract class LinkClickListener implements Preference.OnPreferenceClickListener {
	private final Activity activity;

	LinkClickListener(Activity activity) {
		this.activity = activity;
	}

	abstract Intent link();

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		try {
			activity.startActivity(link());
		} catch (ActivityNotFoundException e) {
			Log.e(AppConfig.logTag, "No browser installed", e);
		}
		return false;
	}
}
