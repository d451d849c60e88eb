package com.rs.autorun.misc;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.util.Log;

import com.rs.device.AppConfig;

final class AutorunPreferencesActivity$9 implements Preference.OnPreferenceClickListener
{
	final AutorunPreferencesActivity preferencesActivity;

	AutorunPreferencesActivity$9(AutorunPreferencesActivity activity)
	{
		preferencesActivity = activity;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference)
	{
		try
		{
			// Opens AppConfig.homepageUrl with a VIEW intent. If no app handles it, the error is
			// logged and the click returns false.
			Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(AppConfig.homepageUrl));
			preferencesActivity.startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
			Log.e(AppConfig.logTag, "No browser installed", e);
		}
		return false;
	}
}
