/*
 * Holds the app's settings as one shared object whose public fields mirror keys in the default
 * shared preferences. getInstance creates it once and reads every key. After code writes through
 * prefs, calling loadPreferences again brings the fields up to date.
 */
package com.rs.autorun.misc;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class AppPreferences {

	/**
	 * Created lazily under the class lock by getInstance, so the Context of the first call is the
	 * one used to open prefs.
	 */
	private static AppPreferences instance;

	public boolean showStartDialog;
	public boolean systemEnabled;
	public boolean advancedEnabled;
	public boolean showSystemApps;
	public boolean showNoRootDialog;
	public int startupCount;
	public String startupMode;
	public int lastVersion;
	public boolean readLogsGranted;
	public boolean appListWarningAccepted;
	public boolean forceEnglish;
	public SharedPreferences prefs;
	public String donatorStatus;
	public boolean preventEnabled;
	public boolean cnModeEnabled;

	public static synchronized AppPreferences getInstance(Context ctx) {
		if (instance == null) {
			instance = new AppPreferences(ctx);
		}
		return instance;
	}

	private AppPreferences(Context ctx) {
		loadPreferences(ctx);
	}

	/**
	 * prefs is opened only on the first call, so later calls reread the same store whatever
	 * Context they pass. Missing keys take the defaults given here: startupCount and lastVersion
	 * become -1, and showStartDialog and showNoRootDialog become true.
	 */
	public synchronized AppPreferences loadPreferences(Context ctx) {
		if(prefs == null)
			prefs = PreferenceManager.getDefaultSharedPreferences(ctx);

		startupCount = prefs.getInt("appStartups", -1);

		donatorStatus = prefs.getString("donator", "");
		advancedEnabled = prefs.getBoolean("enableAdvanced", false);
		systemEnabled = prefs.getBoolean("enableSystem", false);
		showSystemApps = prefs.getBoolean("showSystem", false);
		forceEnglish = prefs.getBoolean("forceEnglish", false);
		showStartDialog = prefs.getBoolean("startDialog", true);
		showNoRootDialog = prefs.getBoolean("noRootAndModernDialog", true);
		preventEnabled = prefs.getBoolean("prevent", false);
		cnModeEnabled = prefs.getBoolean("cnmodeEnabled", false);
		lastVersion = prefs.getInt("lastVersion", -1);
		readLogsGranted = prefs.getBoolean("readLogsGranted", false);
		// Kept as a string, and "1" when the key is unset.
		startupMode = prefs.getString("startup", "1");
		appListWarningAccepted = prefs.getBoolean("applistWarningAccepted", false);

		return instance;
	}

}
