package common;

import com.rs.device.AppConfig;

/**
 * Application values of the oldest version's screens and service. The names, tag and package are
 * the newer AppConfig's, which MyApplication has set before any screen or service runs.
 */
public final class AppInfo {
	public static String appName = AppConfig.appName;
	public static String logTag = AppConfig.logTag;
	public static String packageName = AppConfig.packageName;
	/** Nothing sets a version name (the manifest has none). */
	public static String appVersion = "1.0";
	/** When set, the activity's onResume, onPause and onStop log lines are left out. */
	public static boolean quietLog;

	private AppInfo() {
	}

	public static String flurryKey() {
		return helper.AppConfig.getFlurryKey();
	}
}
