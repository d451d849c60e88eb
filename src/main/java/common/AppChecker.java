package common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.rs.device.AppConfig;
import com.rs.device.AppIntents;
import com.rs.device.AppUtils;
import com.rs.device.DeviceCapabilities;

/**
 * Checks, toasts and intents of the oldest version's screens, each the newer AppUtils,
 * AppIntents or DeviceCapabilities member under its old name.
 */
public final class AppChecker {
	/** Set by AutorunActivity from its strings. */
	public static String oldDonateMessage;
	public static String noNetworkMessage;

	private AppChecker() {
	}

	/** True with a network connection, which the banner and the donation check need. */
	public static Boolean checkAccess(final Context context, final boolean ignoreRoaming) {
		return AppUtils.isNetworkConnected(context, ignoreRoaming);
	}

	public static boolean check(final Context context, final boolean ignoreRoaming) {
		return checkAccess(context, ignoreRoaming);
	}

	public static void showToast(final CharSequence message, final int duration, final Context context) {
		AppUtils.showToastForDuration(message, context, duration);
	}

	public static boolean isOnExternalStorage(final Context context, final String packageName) {
		return AppUtils.isOnExternalStorage(context, packageName);
	}

	public static View createMessageView(final String html, final Context context) {
		return AppUtils.createHtmlView(html, context);
	}

	public static Intent donateIntent() {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.donateUrl));
	}

	public static Intent appInfoIntent(final String packageName) {
		return AppIntents.createAppSettingsIntent(packageName);
	}

	public static Intent switchToIntent(final Context context, final String packageName) {
		return AppIntents.getLaunchIntent(context, packageName);
	}

	/** cn mode works through the root shell only. */
	public static boolean isSupported() {
		return DeviceCapabilities.isRooted();
	}

	public static boolean isRooted() {
		return DeviceCapabilities.isRooted();
	}
}
