package com.rs.autorun.misc;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.rs.device.AnalyticsConstants;
import com.rs.device.AppConfig;
import com.rs.autorun.MyApplication;

/**
 * The betaLinkClicked event is recorded before the intent is built, so it is sent even when
 * nothing can open the page. Only ActivityNotFoundException is caught, so anything thrown by the
 * tracker propagates.
 */
final class AutorunPreferencesActivity$2 implements Preference.OnPreferenceClickListener
{
	final AutorunPreferencesActivity preferencesActivity;

	AutorunPreferencesActivity$2(AutorunPreferencesActivity activity)
	{
		preferencesActivity = activity;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference)
	{
		try
		{
			MyApplication.getAnalyticsTracker().a((new HitBuilders.b()).a(AnalyticsConstants.betaCategory).b(AnalyticsConstants.betaAction).c("betaLinkClicked").a());
			String s = "com.rs.autorun";
			// The testing URL is the fixed prefix plus the package name.
			Intent intent = new Intent("android.intent.action.VIEW", Uri.parse((new StringBuilder("https://play.google.com/apps/testing/")).append(s).toString()));
			preferencesActivity.startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
			Log.e(AppConfig.logTag, "No browser installed", e);
		}
		return false;
	}
}
