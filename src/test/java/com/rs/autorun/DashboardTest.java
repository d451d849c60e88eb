/*
 * Drives MainDashboardActivity under Robolectric through its start-up dialogs, its two cards and
 * the prevention switch, checking each outcome in the default shared preferences, in
 * AppPreferences and in the activities, services and alarms the shadowed application records. Each
 * test seeds preferences first. Then start() builds a fresh activity and drains the main looper,
 * so posted dialogs and fragment transactions have run before dialogWith searches the shown
 * dialogs by a text they hold. Buttons are pressed through click, which idles the looper again so
 * the result is in place before the asserts.
 */
package com.rs.autorun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.rs.autorun.misc.AppPreferences;
import com.rs.autorun.misc.AutorunUtils;
import com.rs.device.AppConfig;
import com.rs.device.ProStatus;
import com.rs.device.RootShell;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** App start and the dashboard (MainDashboardActivity with its ApplicationFragment cards). */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
	private Application app;
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// The statics below outlive a test's application: each test starts from a fresh detection.
		setStatic(AppPreferences.class, "instance", null);
		setStatic(RootShell.class, "rootAccess", null);
		setStatic(AutorunUtils.class, "periodicAlarmIntent", null);
	}

	/**
	 * Reaches a possibly private static field by reflection; a renamed field makes
	 * getDeclaredField throw, so setUp fails instead of silently leaving old state in place.
	 */
	private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
		Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** The terms and the app-list warning accepted: the dialogs that stop a start are gone. */
	private void accepted() {
		// commit writes synchronously, so the values are stored before the activity reads them;
		// startDialog false keeps the welcome dialog away.
		prefs.edit().putBoolean("eula_accepted", true).putBoolean("applistWarningAccepted", true)
				.putBoolean("startDialog", false).commit();
	}

	private ActivityController<MainDashboardActivity> start() {
		// Clears Robolectric's list of shown dialogs, so a dialog from an earlier start in the
		// same test cannot be matched.
		ShadowDialog.reset();
		// setup() takes the activity through create, start, resume and making it visible.
		ActivityController<MainDashboardActivity> controller = Robolectric.buildActivity(MainDashboardActivity.class).setup();
		idle();
		return controller;
	}

	private static void idle() {
		// Runs the tasks queued on the main looper that are due now, including the dialogs and
		// fragment changes the activity posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The showing dialog whose views hold the text, or null. */
	private static Dialog dialogWith(String text) {
		// The shown list also keeps dismissed dialogs, which is why only those still showing are
		// searched.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && holds(dialog.getWindow().getDecorView(), text)) {
				return dialog;
			}
		}
		return null;
	}

	/**
	 * Depth-first search that matches a substring of any TextView's text; buttons are TextViews
	 * too, so a button label also matches.
	 */
	private static boolean holds(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (holds(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The button is one of the AlertDialog BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL
	 * constants; only an AlertDialog can be passed.
	 */
	private static void click(Dialog dialog, int button) {
		((AlertDialog) dialog).getButton(button).performClick();
		idle();
	}

	/**
	 * Relies on MyApplication having run when Robolectric created the application: the help texts
	 * are built from the configuration, and no pro check has started.
	 */
	@Test
	public void appStartFillsTheConfigurationAndLeavesTheUserUnpaid() {
		assertEquals("Autorun Manager", AppConfig.appName);
		assertTrue(AutorunUtils.welcomeHelpHtml.contains(AppConfig.donateUrl));
		assertTrue(AutorunUtils.basicHelpHtml.endsWith(AutorunUtils.changelogHtml));
		assertNotNull(MyApplication.getAnalyticsTracker());
		// no pro app installed, no donator code
		assertEquals(128874, AppConfig.proVersionCheck);
		assertFalse(ProStatus.checkStarted);
		assertFalse(ProStatus.isPro());
		assertFalse(ProStatus.isDonator);
	}

	/**
	 * Only the terms dialog is left to appear; rejecting it finishes the activity, accepting
	 * stores eula_accepted, and the third start shows no terms dialog.
	 */
	@Test
	public void eulaRejectClosesAndAcceptIsRemembered() {
		prefs.edit().putBoolean("applistWarningAccepted", true).putBoolean("startDialog", false).commit();
		MainDashboardActivity first = start().get();
		click(dialogWith(app.getString(R.string.eula)), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(first.isFinishing());

		MainDashboardActivity second = start().get();
		click(dialogWith(app.getString(R.string.eula)), AlertDialog.BUTTON_POSITIVE);
		assertFalse(second.isFinishing());
		assertTrue(prefs.getBoolean("eula_accepted", false));

		start();
		assertNull(dialogWith(app.getString(R.string.eula)));
	}

	/**
	 * Same pattern for the app-list warning, whose acceptance is read back through AppPreferences
	 * rather than the raw preference.
	 */
	@Test
	public void appListWarningRejectClosesAndAcceptIsKept() {
		prefs.edit().putBoolean("eula_accepted", true).putBoolean("startDialog", false).commit();
		MainDashboardActivity first = start().get();
		click(dialogWith(app.getString(R.string.dialog_applist_warning)), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(first.isFinishing());

		MainDashboardActivity second = start().get();
		click(dialogWith(app.getString(R.string.dialog_applist_warning)), AlertDialog.BUTTON_POSITIVE);
		assertFalse(second.isFinishing());
		assertTrue(AppPreferences.getInstance(app).appListWarningAccepted);
	}

	/**
	 * The welcome dialog is found by its checkbox label and confirmed by its greeting; ticking the
	 * box before the neutral button stores showStartDialog as false.
	 */
	@Test
	public void startDialogDontShowAgain() {
		prefs.edit().putBoolean("eula_accepted", true).putBoolean("applistWarningAccepted", true).commit();
		start();
		Dialog dialog = dialogWith(app.getString(R.string.dont_show_again));
		assertTrue(holds(dialog.getWindow().getDecorView(), "Welcome!"));
		((CheckBox) dialog.findViewById(R.id.dialog_checkbox_show_again)).setChecked(true);
		click(dialog, AlertDialog.BUTTON_NEUTRAL);
		assertFalse(AppPreferences.getInstance(app).showStartDialog);

		start();
		assertNull(dialogWith("Welcome!"));
	}

	@Test
	public void noRootDialogLearnMoreAndDontShowAgain() throws Exception {
		accepted();
		// The shell library answers root present; its first answer is what RootShell keeps.
		setStatic(RootShell.class, "rootAccess", Boolean.FALSE);
		MainDashboardActivity activity = start().get();
		// The environment text of the first card reports the missing root.
		TextView env = activity.findViewById(R.id.firstFragment).findViewById(R.id.info_text);
		assertTrue(env.getText().toString().contains(app.getString(R.string.notrooted)));

		Dialog dialog = dialogWith("No root access found.");
		// The positive button opens the FAQ page as a view intent.
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		Intent learnMore = shadowOf(app).getNextStartedActivity();
		assertEquals(AppConfig.faqUrl, learnMore.getDataString());

		((CheckBox) dialog.findViewById(R.id.dialog_checkbox_show_again)).setChecked(true);
		// The same dialog object is used again: the box is ticked before the negative button so
		// the choice is stored with it, and the next start then shows no such dialog.
		click(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(AppPreferences.getInstance(app).showNoRootDialog);
		start();
		assertNull(dialogWith("No root access found."));
	}

	/**
	 * Three start conditions at once: the own package moved to external storage, a version code
	 * above the stored lastVersion, and a pro app one version below AppConfig.minProVersion.
	 */
	@Test
	public void externalStorageUpdateAndProUpdateDialogs() {
		accepted();
		PackageInfo own = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		own.applicationInfo.flags |= ApplicationInfo.FLAG_EXTERNAL_STORAGE;
		own.versionCode = 42;
		prefs.edit().putInt("lastVersion", 40).commit();
		// a pro app older than AppConfig.minProVersion
		PackageInfo pro = new PackageInfo();
		pro.packageName = AppConfig.proPackageName;
		pro.versionCode = AppConfig.minProVersion - 1;
		shadowOf(app.getPackageManager()).installPackage(pro);

		MainDashboardActivity activity = start().get();
		assertNotNull(dialogWith(app.getString(R.string.dialog_title_arm_was_updated)));
		// The stored version becomes the current one, here 40 to 42, so the update dialog appears
		// once per update.
		assertEquals(42, prefs.getInt("lastVersion", -1));

		Dialog update = dialogWith(app.getString(R.string.pop_old_pro_app));
		click(update, AlertDialog.BUTTON_POSITIVE);
		assertEquals("https://play.google.com/store/apps/details?id=" + AppConfig.proPackageName,
				shadowOf(app).getNextStartedActivity().getDataString());

		// The neutral button of the external-storage dialog opens the app's details settings for
		// its own package and also finishes the dashboard.
		click(dialogWith(app.getString(R.string.dialog_external)), AlertDialog.BUTTON_NEUTRAL);
		Intent move = shadowOf(app).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, move.getAction());
		assertEquals(app.getPackageName(), move.getData().getSchemeSpecificPart());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void cardsShowTheEnvironmentOpenTheListsAndCollapse() {
		accepted();
		// after a recreation (a rotation), one card in each place
		MainDashboardActivity activity = start().recreate().get();
		// rooted: the receivers card comes first and is the recommended one
		View first = activity.findViewById(R.id.firstFragment);
		View second = activity.findViewById(R.id.secondFragment);
		// A single child checks that the recreation did not add a second card on top of the
		// restored one.
		assertEquals(1, ((ViewGroup) first).getChildCount());
		TextView env = first.findViewById(R.id.info_text);
		assertTrue(env.getText().toString().contains(app.getString(R.string.rooted)));
		assertTrue(((TextView) first.findViewById(R.id.scrollText)).getText().toString().startsWith("Receivers"));
		assertTrue(((TextView) second.findViewById(R.id.scrollText)).getText().toString().startsWith("Startup apps"));

		Button receivers = first.findViewById(R.id.start_button);
		assertTrue(receivers.getText().toString().startsWith(app.getString(R.string.recommended)));
		receivers.performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(MyActionbarActivity.class.getName(), intent.getComponent().getClassName());
		// The receivers card opens the list with type 1 and the startup-apps card with type 0.
		assertEquals(1, intent.getIntExtra("type", -1));
		second.findViewById(R.id.start_button).performClick();
		assertEquals(0, shadowOf(app).getNextStartedActivity().getIntExtra("type", -1));

		// the receivers card's arrow folds the other card away and back
		first.findViewById(R.id.bottom_grad).performClick();
		idle();
		// The arrow folds the second card away and hides the fragment tagged autorun; a second
		// press brings both back.
		assertEquals(View.GONE, second.getVisibility());
		assertFalse(activity.getFragmentManager().findFragmentByTag("autorun").isVisible());
		first.findViewById(R.id.bottom_grad).performClick();
		idle();
		assertEquals(View.VISIBLE, second.getVisibility());
		assertTrue(activity.getFragmentManager().findFragmentByTag("autorun").isVisible());
	}

	@Test
	public void startupPreferenceOpensItsListOnlyOnceTheWarningIsAccepted() {
		// Startup value "3" asks for the startup-apps list on launch, but while the app-list
		// warning is still unaccepted no activity is started.
		prefs.edit().putBoolean("eula_accepted", true).putBoolean("startDialog", false).putString("startup", "3").commit();
		start();
		assertNull(shadowOf(app).getNextStartedActivity());

		accepted();
		// AppPreferences keeps the values it read earlier, so it must reload after the preferences
		// are changed directly.
		AppPreferences.getInstance(app).loadPreferences(app);
		start();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(MyActionbarActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(0, intent.getIntExtra("type", -1));
	}

	@Test
	public void preventionStartsAndStopsInOnStart() {
		accepted();
		prefs.edit().putBoolean("prevent", true).commit();
		ActivityController<MainDashboardActivity> controller = start();
		AlarmManager alarms = (AlarmManager) app.getSystemService(AlarmManager.class);
		// With prevention on, start schedules exactly one alarm and starts the service with the
		// prevent extra.
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
		Intent service = shadowOf(app).getNextStartedService();
		assertTrue(service.getBooleanExtra("prevent", false));

		prefs.edit().putBoolean("prevent", false).commit();
		AppPreferences.getInstance(app).loadPreferences(app);
		// stop() then restart() runs onRestart and onStart again; with prevention now off, the
		// scheduled alarm is cancelled.
		controller.stop().restart();
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
	}
}
