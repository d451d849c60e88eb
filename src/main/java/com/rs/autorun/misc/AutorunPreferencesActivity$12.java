package com.rs.autorun.misc;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.preference.Preference;
import android.util.Log;

import com.rs.device.AppIntents;
import com.rs.device.AppConfig;

/**
 * Starts the intent built by AppIntents.createStoreIntent. An ActivityNotFoundException is logged,
 * never rethrown, and the click returns false.
 */
final class AutorunPreferencesActivity$12 implements Preference.OnPreferenceClickListener
{
	final AutorunPreferencesActivity preferencesActivity;

	AutorunPreferencesActivity$12(AutorunPreferencesActivity activity)
	{
		preferencesActivity = activity;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference)
	{
		Intent intent;
		try
		{
			intent = AppIntents.createStoreIntent();
			preferencesActivity.startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
			Log.e(AppConfig.logTag, "No browser installed", e);
		}
		return false;
	}
}
