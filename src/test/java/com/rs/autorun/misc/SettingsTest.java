/*
 * Drives the settings screen, the buy-pro screen, the recommended apps list and the install
 * referrer receiver under Robolectric, asserting on what each action leaves behind: the next
 * started activity, checked states, AppPreferences fields, dialogs, toasts and analytics hits.
 * Every test starts from a freshly set-up AutorunPreferencesActivity and a cleared AppPreferences
 * singleton; click performs a preference click and opened pops the activity it started.
 */
package com.rs.autorun.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.rs.applist.ApplistActivity;
import com.rs.autorun.MyActionbarActivity;
import com.rs.autorun.MyApplication;
import com.rs.autorun.R;
import com.rs.autorun.ui.BuyProVersionActivity;
import com.rs.device.AppConfig;
import com.rs.device.ProStatus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings (AutorunPreferencesActivity), the buy-pro screen, the recommended apps and the install referrer. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private Application app;
	private ActivityController<AutorunPreferencesActivity> controller;
	private AutorunPreferencesActivity activity;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// AppPreferences keeps the preferences of the test before.
		Field instance = AppPreferences.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		// setup takes the activity through create, start and resume, so findPreference works on a
		// shown screen.
		controller = Robolectric.buildActivity(AutorunPreferencesActivity.class).setup();
		activity = controller.get();
	}

	private Preference click(String key) {
		Preference preference = activity.findPreference(key);
		preference.performClick(activity.getPreferenceScreen());
		// Runs what the click posted to the main looper, such as a started activity or a dialog,
		// before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
		return preference;
	}

	private String opened() {
		// Pops one started activity off Robolectric's queue, so the next call sees the next one;
		// with none started the intent is null and this helper fails, so call it only after an
		// action that opens something.
		Intent intent = shadowOf(app).getNextStartedActivity();
		return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString();
	}

	private static Map<String, String> lastHit() {
		Tracker tracker = MyApplication.getAnalyticsTracker();
		// The most recent hit, or null when nothing was tracked.
		return tracker.hits.isEmpty() ? null : tracker.hits.get(tracker.hits.size() - 1);
	}

	@Test
	public void everyLinkOpensItsPage() {
		String[][] links = {
				{ "home", AppConfig.homepageUrl }, { "privacy", AppConfig.privacyPolicyUrl },
				{ "faq", AppConfig.faqUrl }, { "trouble", AppConfig.troubleshootingUrl },
				{ "donate", AppConfig.donateUrl },
				{ "other", "https://play.google.com/store/apps/developer?id=Example+Studio" },
				{ "pro", "https://play.google.com/store/apps/details?id=" + AppConfig.proPackageName },
				{ "recommended", ApplistActivity.class.getName() },
				{ "beta", "https://play.google.com/apps/testing/com.rs.autorun" } };
		for (String[] link : links) {
			click(link[0]);
			// The key is the assertion message, so a failure names the link.
			assertEquals(link[0], link[1], opened());
			// Each click must open exactly one activity.
			assertNull(link[0], shadowOf(app).getNextStartedActivity());
		}
		// beta is clicked last, so its label is the latest hit.
		assertEquals("betaLinkClicked", lastHit().get("el"));
	}

	@Test
	public void proFeaturesOpenTheBuyProScreenForAnUnpaidUser() {
		// Without pro, the box stays unchecked and the click opens the buy-pro screen instead.
		assertFalse(((CheckBoxPreference) click("prevent")).isChecked());
		assertEquals(BuyProVersionActivity.class.getName(), opened());
		assertFalse(((CheckBoxPreference) click("cnmodeEnabled")).isChecked());
		assertEquals(BuyProVersionActivity.class.getName(), opened());
		assertFalse(activity.findPreference("hidePro").isEnabled());
		assertFalse(AppPreferences.getInstance(app).preventEnabled);

		BuyProVersionActivity buyPro = Robolectric.buildActivity(BuyProVersionActivity.class).setup().get();
		assertTrue(((TextView) buyPro.findViewById(R.id.tv_buy_pro_content)).getText().toString().startsWith("Autorun Manager PRO"));
		button(buyPro, R.string.btn_installnow).performClick();
		assertEquals("https://play.google.com/store/apps/details?id=" + AppConfig.proPackageName, opened());
		button(buyPro, R.string.btn_later).performClick();
		assertTrue(buyPro.isFinishing());
	}

	private static View button(Activity activity, int text) {
		ArrayList<View> views = new ArrayList<View>();
		// Finds views whose text equals the string resource; get(0) takes the first match and
		// throws if there is none.
		activity.getWindow().getDecorView().findViewsWithText(views, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
		return views.get(0);
	}

	@Test
	public void donatorCodeIsRefusedOfflineAndWhenTheServerCannotBeReached() throws Exception {
		EditTextPreference donator = (EditTextPreference) activity.findPreference("donator");
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network the code is only stored in the preferences and no toast appears.
		shadowOf(cm).setActiveNetworkInfo(null);
		donator.setText("CODE-1");
		assertEquals("CODE-1", AppPreferences.getInstance(app).prefs.getString("donator", ""));
		assertNull(ShadowToast.getLatestToast());

		shadowOf(cm).setActiveNetworkInfo(online);
		// the check server is out of reach: the address points at a closed port of this machine
		AppConfig.donationCheckUrl = "http://127.0.0.1:1/checkdonate";
		donator.setText("CODE-2");
		// the answer comes from the background check
		for (int i = 0; i < 1000 && !ProStatus.onlineChecked; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// One more idle delivers a toast posted after the flag was set.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.pop_donate_nf), ShadowToast.getTextOfLatestToast());
		assertFalse(ProStatus.isDonator);
		assertFalse(ProStatus.isPro());
		click("prevent");
		assertEquals(BuyProVersionActivity.class.getName(), opened());
	}

	@Test
	public void advancedAsksForARestartAndValuesReachAppPreferences() {
		click("showSystem");
		click("enableAdvanced");
		AlertDialog restart = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.dialog_restart), shadowOf(restart).getMessage().toString());
		restart.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(restart.isShowing());
		assertFalse(activity.isFinishing());

		// The two flags are asserted after pause, where the test expects the screen's values to
		// have reached AppPreferences.
		controller.pause();
		assertTrue(AppPreferences.getInstance(app).advancedEnabled);
		assertTrue(AppPreferences.getInstance(app).showSystemApps);
		controller.resume();
		// Clicking again changes the preference once more; this time the positive button is taken.
		click("enableAdvanced");
		restart.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		// Confirming finishes the settings and starts MyActionbarActivity.
		assertEquals(MyActionbarActivity.class.getName(), opened());
	}

	@Test
	public void recommendedAppsShowInstalledMarksAndOpenTheStore() {
		PackageInfo titanium = new PackageInfo();
		titanium.packageName = "com.keramidas.TitaniumBackup";
		// Only Titanium Backup is installed, so only its row should show the Installed mark.
		shadowOf(app.getPackageManager()).installPackage(titanium);
		ApplistActivity list = Robolectric.buildActivity(ApplistActivity.class).setup().get();
		ListView view = list.getListView();
		// Five recommended apps, none of them this app itself.
		assertEquals(5, view.getAdapter().getCount());
		for (int i = 0; i < 5; i++) {
			View row = view.getAdapter().getView(i, null, view);
			String title = ((TextView) row.findViewById(com.rs.base.R.id.raTopLeft)).getText().toString();
			String mark = ((TextView) row.findViewById(com.rs.base.R.id.raBottomRight)).getText().toString();
			assertFalse(title, "Autorun Manager".equals(title));
			assertEquals(title, "Titanium Backup".equals(title) ? "Installed" : "", mark);
		}
		view.performItemClick(null, 0, 0);
		// The referrer is URL-encoded: %3D is = and %26 is &, so it reads
		// utm_source=com.rs.applist&utm_medium=com.rs.autorun.
		assertEquals("https://play.google.com/store/apps/details?id=com.rs.autokiller"
				+ "&referrer=utm_source%3Dcom.rs.applist%26utm_medium%3Dcom.rs.autorun", opened());
		assertEquals("recommended app clicked: AutoKiller Memory Optimizer", lastHit().get("el"));
	}

	@Test
	public void installReferrerGoesToAnalyticsAndAnEmptyOneIsIgnored() {
		// Aimed at this package so the manifest receiver gets the broadcast.
		Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName());
		app.sendBroadcast(new Intent(referrer).putExtra("referrer", "utm_source=example"));
		shadowOf(Looper.getMainLooper()).idle();
		Map<String, String> hit = lastHit();
		assertEquals("referrer", hit.get("ec"));
		assertEquals("utm_source=example", hit.get("el"));

		app.sendBroadcast(new Intent(referrer).putExtra("referrer", ""));
		shadowOf(Looper.getMainLooper()).idle();
		// The empty referrer adds no hit: the count is still the one from the first broadcast.
		assertEquals(1, MyApplication.getAnalyticsTracker().hits.size());
	}
}
