package com.rs.autorun.misc;

import android.content.Context;

/**
 * The middle version's settings, read afresh from the stored preferences through AppPreferences:
 * the screens' names for the same keys.
 */
public final class AutorunSettings {
	public final boolean customLocale;
	public final boolean prevent;
	public final boolean killOnScreenOn;
	public final boolean chuck;
	public final boolean useRoot;
	public final boolean systemApps;
	public final boolean showAll;
	public final boolean showSystemApps;
	public final boolean showNoticeOnStart;
	/** Advanced mode: the receivers screen lists single receivers to turn off. */
	public final boolean advancedEnabled;
	/** Before the dashboard's first start the receivers' defaults are still to be recorded. */
	public final boolean restoreOnOpen;

	private AutorunSettings(AppPreferences preferences) {
		customLocale = preferences.forceEnglish;
		// Prevention kills the marked apps at screen-on, in the cn (root) mode if chosen.
		prevent = preferences.preventEnabled;
		killOnScreenOn = preferences.preventEnabled;
		chuck = preferences.cnModeEnabled;
		useRoot = preferences.cnModeEnabled;
		systemApps = preferences.systemEnabled;
		showAll = preferences.showSystemApps;
		showSystemApps = preferences.showSystemApps;
		showNoticeOnStart = preferences.showNoRootDialog;
		advancedEnabled = preferences.advancedEnabled;
		restoreOnOpen = preferences.startupCount < 0;
	}

	public static AutorunSettings get(Context context) {
		AppPreferences preferences = AppPreferences.getInstance(context);
		preferences.loadPreferences(context);
		return new AutorunSettings(preferences);
	}

	public static AutorunSettings getInstance(Context context) {
		return get(context);
	}
}
