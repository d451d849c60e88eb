package helper;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.rs.autorun.apps.ReceiverScanner;
import com.rs.autorun.misc.AutorunUtils;
import com.rs.device.AppIntents;
import com.rs.device.AppUtils;
import com.rs.device.DeviceCapabilities;

/**
 * The middle version's screen helpers, under the names its screens call them; each is done by
 * the newest version's AppUtils, AppIntents and DeviceCapabilities.
 */
public final class UiHelper {

	private UiHelper() {
	}

	/** The app's own language setting (English). */
	public static void applyLocale(Context context) {
		AppUtils.forceEnglishLocale(context);
	}

	public static boolean hasRoot(Context context, boolean showMessage) {
		return DeviceCapabilities.isRooted();
	}

	public static View createHelpView(String html, Context context) {
		return AppUtils.createHtmlView(html, context);
	}

	public static void openDonation(Context context) {
		AppUtils.openPlayStore(context);
	}

	public static void openDonate(Context context) {
		AppUtils.openPlayStore(context);
	}

	public static Intent getAppDetailsIntent(String packageName) {
		return AppIntents.createAppSettingsIntent(packageName);
	}

	public static Intent appDetailsIntent(String packageName) {
		return AppIntents.createAppSettingsIntent(packageName);
	}

	public static Intent getUninstallIntent(String packageName) {
		return AppIntents.createUninstallIntent(packageName);
	}

	public static Intent uninstallIntent(String packageName) {
		return AppIntents.createUninstallIntent(packageName);
	}

	public static Intent getSwitchIntent(Context context, String packageName) {
		return AppIntents.getLaunchIntent(context, packageName);
	}

	public static Intent switchToIntent(Context context, String packageName) {
		return AppIntents.getLaunchIntent(context, packageName);
	}

	public static void showToast(String message, int duration, Context context) {
		AppUtils.showToastForDuration(message, context, duration);
	}

	public static void showToast(String message, Context context) {
		AppUtils.showToast(message, context);
	}

	public static void showMessage(String message, Context context) {
		AppUtils.showToast(message, context);
	}

	/** Records every installed app's receivers with their default states (the scan). */
	public static void prepareDefaults(Context context) {
		ReceiverScanner.refreshPackages(context, null);
	}

	/** Reads the apps marked for boot kill, system apps included, into the cache again. */
	public static void refreshCache(Context context, boolean reload) {
		AutorunUtils.getEnabledPackages(true, reload);
	}

	/** Without root, the notice that root is needed (a toast and a dialog). */
	public static void showNotice(Context context) {
		if (!DeviceCapabilities.isRooted())
			AppUtils.createInfoDialog(context, AppUtils.closeButtonLabel).show();
	}
}
