package com.rs.autorun.misc;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.rs.autorun.AutorunService;
import com.rs.autorun.apps.ReceiverScanner;
import com.rs.autorun.apps.model.AppEntry;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The oldest version's process helpers: the startup apps and marks come from the newer
 * ReceiverScanner and AutorunUtils; prevention is this version's AutorunService kept running,
 * beside the periodic alarm that the newer versions use.
 */
public final class ProcessUtils {
	/** Texts of AutorunActivity's start and help dialogs, set by it before they are built. */
	public static String startupMessage;
	public static String helpMessage;

	private ProcessUtils() {
	}

	/** Fills the list of system package prefixes that mark an app as a system app. */
	public static void init() {
		AutorunUtils.getSystemPrefixes();
	}

	/**
	 * Apps with a BOOT_COMPLETED receiver, one per process; system apps only with showSystem. The
	 * marks are read afresh, so self-restarters the service found since show.
	 */
	public static ArrayList<AppEntry> loadStartupApps(PackageManager packageManager, Drawable defaultIcon, boolean showSystem) {
		AutorunUtils.getEnabledPackages(true, true);
		return ReceiverScanner.getReceiverApps(packageManager, defaultIcon, showSystem);
	}

	/** The marked (boot kill) apps by process name. */
	public static HashMap<String, Integer> loadStartupProcesses(boolean includeSystem, boolean reload) {
		return AutorunUtils.getEnabledPackages(includeSystem, reload);
	}

	/** Re-arms the periodic prevention alarm: the pending one is cancelled and set anew. */
	public static void restartPreventionAlarm(Context context) {
		AutorunUtils.startPeriodicAlarm(context);
	}

	/** Starts this version's prevention service with the given settings, or stops it. */
	public static void applyPrevention(Context context, boolean enabled, Bundle extras) {
		Intent intent = new Intent(context, AutorunService.class);
		if (extras != null)
			intent.putExtras(extras);
		if (enabled)
			context.startService(intent);
		else
			context.stopService(intent);
	}

	/** With prevention off, the periodic alarm is stopped too. */
	public static void stopPreventionAlarm(Context context) {
		AutorunUtils.stopPeriodicAlarm(context);
	}
}
