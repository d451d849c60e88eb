package com.rs.autorun.misc;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.preference.Preference;
import android.util.Log;

import com.rs.device.AppConfig;
import com.rs.applist.ApplistActivity;

/**
 * Opens ApplistActivity through the activity's package-visible field. A start failure is only
 * logged, and returning false leaves the click unconsumed.
 */
final class AutorunPreferencesActivity$10 implements Preference.OnPreferenceClickListener
{
	final AutorunPreferencesActivity preferencesActivity;

	AutorunPreferencesActivity$10(AutorunPreferencesActivity activity)
	{
		preferencesActivity = activity;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference)
	{
		try
		{
			Intent intent = new Intent(preferencesActivity.activity, ApplistActivity.class);
			preferencesActivity.startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
			Log.e(AppConfig.logTag, "couldn't start ApplistActivity", e);
		}
		return false;
	}
}
