/*
 * Answers what the device offers through RootShell and system settings, and issues the root shell
 * commands that change it; adb is switched only when root is found, while a permission grant runs
 * its pm command without that check.
 */
package com.rs.device;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * What the device offers: root, busybox, force stop, adb.
 */
public final class DeviceCapabilities {

	public static boolean isRooted() {
		return RootShell.isRooted();
	}

	public static boolean isBusyBoxInstalled() {
		return RootShell.canRunCommand("busybox");
	}

	/** "am force-stop" exists since Android 2.2 and needs root. */
	public static boolean isForceStopPossible() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO && isRooted();
	}

	public static boolean isAdbEnabled(final Context context) {
		// The default 0 makes a missing setting count as adb off; only the exact value 1 counts as
		// on.
		return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 1;
	}

	/** Needs root: the setting is a secure one. */
	public static void setAdbEnabled(final boolean enabled) {
		if (isRooted()) {
			// The setting's key and a 1 or 0 are passed to the settings tool, giving "settings put
			// global adb_enabled 1" when enabling.
			RootShell.getInstance().runCommandForOutput("settings put global " + Settings.Global.ADB_ENABLED + " " + (enabled ? 1 : 0), true);
		}
	}

	public static void grantReadLogsPermission(final String permission) {
		RootShell.getInstance().runCommandForOutput("pm grant " + AppConfig.packageName + " " + permission, true);
	}

	public static void openBusyBoxPage(final Context context) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=busybox&c=apps")));
	}

	private DeviceCapabilities() {
	}
}
