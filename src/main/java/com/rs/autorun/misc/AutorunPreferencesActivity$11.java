package com.rs.autorun.misc;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.util.Log;

import com.rs.device.AppConfig;

/**
 * Opens AppConfig.privacyPolicyUrl with a VIEW intent. If no app can handle it, the error is logged and
 * the click still returns false.
 */
final class AutorunPreferencesActivity$11 implements Preference.OnPreferenceClickListener
{
	final AutorunPreferencesActivity preferencesActivity;

	AutorunPreferencesActivity$11(AutorunPreferencesActivity activity)
	{
		preferencesActivity = activity;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference)
	{
		try
		{
			Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(AppConfig.privacyPolicyUrl));
			preferencesActivity.startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
			Log.e(AppConfig.logTag, "No browser installed", e);
		}
		return false;
	}
}
