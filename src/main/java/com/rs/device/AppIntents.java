package com.rs.device;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Intents that open other screens: the FAQ, an app's system details, its uninstaller, the app
 * itself.
 */
public final class AppIntents {

	/** The FAQ page, where the help ("learn more", "FAQ") links lead. */
	public static Intent createStoreIntent() {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.faqUrl));
	}

	/** The system's details screen of the package (manage, move to SD card). */
	public static Intent createAppSettingsIntent(final String packageName) {
		return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null));
	}

	public static Intent createUninstallIntent(final String packageName) {
		return new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", packageName, null));
	}

	/** The package's launcher intent, or null when it has no launcher activity. */
	public static Intent getLaunchIntent(final Context context, final String packageName) {
		return context.getPackageManager().getLaunchIntentForPackage(packageName);
	}

	private AppIntents() {
	}
}
