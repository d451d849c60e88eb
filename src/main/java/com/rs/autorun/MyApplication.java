/*
 * Fills the shared static configuration when the process starts: app constants, derived package
 * and action names, HTML help strings and user messages built from string resources, plus the
 * contexts used by the database and package inspection helpers. When the donor flag is set or the
 * build is not debuggable, it then computes the licence comparison values from the PRO package and
 * this package. It also creates the analytics tracker in onInitialize. This is followed by a call
 * to ProStatus.setApplication.
 */
package com.rs.autorun;

import android.content.pm.ApplicationInfo;

import com.license.check.PackageInspector;
import com.rs.autorun.db.DbAdapter;
import com.rs.autorun.misc.AutorunUtils;
import com.rs.device.AppConfig;
import com.rs.device.AppUtils;
import com.rs.device.BaseApplication;
import com.rs.device.ProStatus;

/**
 * Initializes static configuration fields.
 */
public class MyApplication extends BaseApplication {

	private final boolean debuggable = false;

	@Override
	public void onCreate() {
		super.onCreate();

		// application configuration
		AppConfig.loggingDisabled = true;
		AppConfig.testMode = false;
		AppConfig.appName = "Autorun Manager";
		AppConfig.logTag = "Autorun";
		AppConfig.packageName = "com.rs.autorun";
		// The derived names are "com.rs.autorun.pro" and
		// "com.rs.autorun.pro.LICENSE_QUERY_SERVICE", so packageName must be set before them.
		AppConfig.proPackageName = AppConfig.packageName + ".pro";
		AppConfig.minProVersion = 10;
		AppConfig.licenseServiceAction = AppConfig.proPackageName + ".LICENSE_QUERY_SERVICE";
		AppConfig.adUnitId = "ca-app-pub-0000000000000000/0000000000";
		AppConfig.donateUrl = "http://vendor.example/autorun/donate";
		AppConfig.homepageUrl = "http://vendor.example/autorun";
		AppConfig.faqUrl = "http://vendor.example/autorun/faq";
		AppConfig.privacyPolicyUrl = "http://www.vendor.example/autorun/privacy-policy";
		AppConfig.troubleshootingUrl = "http://www.vendor.example/autorun/trouble";
		AppConfig.donationCheckUrl = "http://license.example/autorun/checkdonate";

		// extra HTML initializations
		AutorunUtils.faqHelpHtml = String.format(this.getString(R.string.ext_donation_w_link), AppConfig.donateUrl);
		AutorunUtils.changelogHtml = String.format(this.getString(R.string.ext_homepage_w_link), AppConfig.homepageUrl);
		AutorunUtils.receiverHelpHtml = String.format(this.getString(R.string.dialog_updated_1), "https://market.android.com/details?id=com.rs.autorun.pro",
			AppConfig.homepageUrl + "/changelog");
		AutorunUtils.welcomeHelpHtml = String.format(this.getString(R.string.dialog_startup), AppConfig.donateUrl, AppConfig.homepageUrl)
			+ this.getString(R.string.dialog_startup_add);
		AutorunUtils.basicHelpHtml = this.getString(R.string.help_basic) + "<br /><br />" + AutorunUtils.changelogHtml;
		AutorunUtils.advancedHelpHtml = this.getString(R.string.help_advanced) + "<br /><br />" + AutorunUtils.changelogHtml;

		AppUtils.dialogMessage = String.format(this.getString(R.string.dialog_noroot), AppConfig.homepageUrl);
		AppUtils.toastMessage = this.getString(R.string.pop_norootmsg);
		AppUtils.oldProAppMessage = this.getString(R.string.pop_old_pro_app);
		AppUtils.noNetworkMessage = this.getString(R.string.pop_no_network);
		AppUtils.closeButtonLabel = this.getString(R.string.btn_close);

		// Set before the licence block, which reads PackageInspector.context for the application
		// flags and package name.
		DbAdapter.context = this;
		PackageInspector.context = this;

		// license validation values
		if (AppUtils.getDonorFlag() || (PackageInspector.context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
			// Java's % keeps the sign of the hash, so values range from -999999 to 999999. For
			// example, -1234567 % 1000000 gives -234567.
			AppConfig.proSignatureHash = PackageInspector.getSignatureDigest(AppConfig.proPackageName).hashCode() % 1000000;
			AppConfig.proApkHash = PackageInspector.getApkDigest(AppConfig.proPackageName).hashCode() % 1000000;
			// Picks one of two fixed constants, depending on whether the installed PRO versionCode
			// is at least minProVersion (10).
			AppConfig.proVersionCheck = PackageInspector.getVersionCode(AppConfig.proPackageName) >= AppConfig.minProVersion ? -255385 : 128874;
			AppConfig.appSignatureHash = PackageInspector.getSignatureDigest(PackageInspector.context.getPackageName()).hashCode() % 1000000;
		}
		// fixed values for known signatures
		if (AppUtils.getDonorFlag() && (AppConfig.appSignatureHash == -94566 || AppConfig.appSignatureHash == -658862)) {
			AppConfig.proSignatureHash = AppConfig.appSignatureHash = 571573;
			AppConfig.proApkHash = 251532;
		}

		// performs initial checks for donator PRO
		ProStatus.setApplication(this);
	}

	/**
	 * Creates the application level analytics tracker.
	 */
	@Override
	public final void onInitialize() {
		// The activity sends its analytics events through MyApplication.getAnalyticsTracker(), so
		// those reports depend on this tracker being set.
		tracker = com.google.android.gms.analytics.d.a(this).c();
	}
}
