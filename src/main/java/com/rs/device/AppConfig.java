package com.rs.device;

/**
 * Application wide configuration. MyApplication fills the fields in onCreate; the constants below
 * are values nobody sets.
 */
public final class AppConfig {
	// Set by MyApplication
	public static boolean loggingDisabled;
	public static boolean testMode;
	public static String appName;
	public static String logTag;
	public static String packageName;
	public static String proPackageName;
	public static int minProVersion;
	public static String licenseServiceAction;
	public static String adUnitId;
	public static String donateUrl;
	public static String homepageUrl;
	public static String faqUrl;
	public static String privacyPolicyUrl;
	public static String troubleshootingUrl;
	public static String donationCheckUrl;

	// Licence values MyApplication computes with PackageInspector; ProStatus compares them.
	public static int proSignatureHash;
	public static int proApkHash;
	public static int proVersionCheck;
	public static int appSignatureHash;

	/** Log tags and release flags under the names other readers use; nobody sets them. */
	public static final String TAG = "Autorun";
	public static final String LOG_TAG = TAG;
	public static final boolean RELEASE = true;
	public static final boolean RELEASE_BUILD = RELEASE;
	public static final boolean isRelease = RELEASE;
	public static final boolean quiet = RELEASE;
	public static final boolean silent = RELEASE;
	public static final boolean DEBUG = false;
	/** No build of this project is a donor build. */
	public static final Boolean donor = Boolean.FALSE;
	/** Analytics custom dimension 3. */
	public static final String APP_ID = "autorun";
	public static final String READ_LOGS_PERMISSION = "android.permission.READ_LOGS";
	/** Purchase markers for the analytics app mode; none of them marks a purchase. */
	public static final long SEED_A = 0L;
	public static final long SEED_B = 0L;
	public static final long SEED_C = 0L;
	public static final long SEED_D = 0L;

	private AppConfig() {
	}
}
