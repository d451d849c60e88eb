/*
 * Robolectric tests that start ActionbarActivity with a "type" extra, as the launcher would: 0
 * gives the startup-apps list and 1 the receivers list or its notice. They also start
 * AutorunService through broadcasts and direct onStartCommand calls. Each test fakes installed
 * apps, running processes and preferences, then checks list rows, dialogs, component enabled
 * states and which package the ActivityManager shadow was asked to kill. setUp clears the static
 * state that DbAdapter, ReceiverScanner and AppPreferences keep between tests, so each test begins
 * with an empty database and no scan. Private fields and the service's inner KillTask are reached
 * through reflection.
 */
package com.rs.autorun;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rs.autorun.apps.ReceiverScanner;
import com.rs.autorun.apps.model.AppEntry;
import com.rs.autorun.autorun.AutorunService;
import com.rs.autorun.db.DbAdapter;
import com.rs.autorun.misc.AppPreferences;
import com.rs.autorun.misc.AutorunPreferencesActivity;
import com.rs.autorun.misc.AutorunUtils;
import com.rs.autorun.misc.OtherReceiver;
import com.rs.autorun.ui.AdvancedNotEnabledFragment;
import com.rs.device.ProStatus;

import model.AppInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The middle version (ActionbarActivity with its fragments, autorun.AutorunService and its
 * receivers), started as Android starts them.
 */
@RunWith(RobolectricTestRunner.class)
public class MiddleVersionTest {
	/**
	 * One package name does for the fake app, its receiver's class prefix and its process name, so
	 * the kill rounds can match the running process to the marked package.
	 */
	private static final String BOOT_APP = "com.example.boot";

	/**
	 * JUnit makes a new instance for each test, so this is the Robolectric application of the test
	 * that is running.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// The screens' load tasks run at once; their results still go through the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// DbAdapter and the scan keep their state across tests; each test's database is new.
		DbAdapter.close();
		// DbAdapter.close() runs first, so the previous test's database is closed before the
		// reference to its helper is dropped.
		setStatic(DbAdapter.class, "helper", null);
		DbAdapter.context = app;
		setStatic(ReceiverScanner.class, "initialized", false);
		setStatic(AppPreferences.class, "instance", null);
		// Other apps' manifests are read from their APKs: Robolectric's package contexts all
		// share this app's assets.
		setStatic(ReceiverScanner.class, "useManifestParsing", false);
	}

	/**
	 * A static field is written by name through reflection; setAccessible lets private fields be
	 * set, and a wrong name throws NoSuchFieldException, which fails setUp.
	 */
	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** An installed app "Boot App" with a BOOT_COMPLETED receiver. */
	private void installBootApp() {
		// The package gets a label and a green icon so the rows have both to show. The ResolveInfo
		// registered for BOOT_COMPLETED is what a query for that action returns, so the boot app
		// is listed as a startup app.
		PackageInfo info = new PackageInfo();
		info.packageName = BOOT_APP;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = BOOT_APP;
		info.applicationInfo.nonLocalizedLabel = "Boot App";
		shadowOf(app.getPackageManager()).installPackage(info);
		shadowOf(app.getPackageManager()).setApplicationIcon(BOOT_APP, new ColorDrawable(Color.GREEN));
		ResolveInfo receiver = new ResolveInfo();
		receiver.activityInfo = new ActivityInfo();
		receiver.activityInfo.packageName = BOOT_APP;
		receiver.activityInfo.name = BOOT_APP + ".Boot";
		receiver.activityInfo.processName = BOOT_APP;
		receiver.activityInfo.applicationInfo = info.applicationInfo;
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_BOOT_COMPLETED), receiver);
	}

	/**
	 * The main looper's clock moves on 2 s, so posted results and delayed messages due in that
	 * window run before the next assertion.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void startupAppsScreenTogglesBootKillAndSetsBootReceiver() {
		installBootApp();
		// setup() takes the activity through create, start and resume, as Android does when it
		// opens a screen.
		ActivityController<ActionbarActivity> controller = Robolectric.buildActivity(ActionbarActivity.class,
				new Intent(app, ActionbarActivity.class).putExtra("type", 0)).setup();
		idle();
		ListView list = (ListView) controller.get().findViewById(android.R.id.list);
		// Exactly one row: the boot app is the only package resolved for BOOT_COMPLETED here.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Boot App", ((AppEntry) list.getAdapter().getItem(0)).label);

		// The click goes to the first row's view at position 0. The same view is read afterwards,
		// so the check sees the state the adapter wrote into that view.
		View row = list.getChildAt(0);
		list.performItemClick(row, 0, 0);
		idle();
		TextView state = row.findViewById(R.id.rBottomLeft);
		assertEquals(app.getString(R.string.disabled), state.getText().toString());
		assertTrue(AutorunUtils.getEnabledPackages(true, true).containsKey(BOOT_APP));

		// Leaving the screen enables the boot receiver, as an app is marked now.
		controller.pause();
		// The component state is read only after pause(), so it shows what leaving the screen
		// sets.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
				.getComponentEnabledSetting(new ComponentName(app, AutorunStartupIntentReceiver.class)));
	}

	@Test
	public void receiversScreenListsScannedAppsAndRestoresAll() throws Exception {
		// An installed app whose APK declares receivers; .Boot is off by default but is on now.
		PackageInfo info = new PackageInfo();
		info.packageName = BOOT_APP;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = BOOT_APP;
		info.applicationInfo.nonLocalizedLabel = "Boot App";
		// The resource URL becomes a file path, so the scan reads receivers from a real APK.
		info.applicationInfo.sourceDir = new File(getClass().getResource("/manifest/boot.apk").toURI()).getPath();
		ActivityInfo receiver = new ActivityInfo();
		receiver.packageName = BOOT_APP;
		receiver.name = BOOT_APP + ".Boot";
		receiver.applicationInfo = info.applicationInfo;
		info.receivers = new ActivityInfo[] {receiver};
		shadowOf(app.getPackageManager()).installPackage(info);
		ComponentName boot = new ComponentName(BOOT_APP, receiver.name);
		// ENABLED goes against the manifest's default of off, so a restore has to turn the
		// receiver back to DISABLED.
		app.getPackageManager().setComponentEnabledSetting(boot, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
		// With enableAdvanced on, type 1 shows the receivers list. Without it, the advanced notice
		// is shown, as in the next-but-one test.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("enableAdvanced", true).commit();

		ActionbarActivity activity = Robolectric.buildActivity(ActionbarActivity.class,
				new Intent(app, ActionbarActivity.class).putExtra("type", 1)).setup().get();
		idle();
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		// The loop searches every row because the list may hold other packages. If the boot app is
		// missing, listed stays null and the next line throws.
		AppInfo listed = null;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((AppInfo) list.getAdapter().getItem(i)).packageName.equals(BOOT_APP))
				listed = (AppInfo) list.getAdapter().getItem(i);
		}
		assertEquals("Boot App", listed.label);
		// .Boot and org.other.Full have actions; Plain has none.
		assertEquals(2, (int) listed.receiverCount);

		// Restore asks for confirmation first; the positive button starts the restore.
		shadowOf(activity).clickMenuItem(R.id.m_re_restore);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Up to 100 rounds of 100 ms, about 10 s, until the receiver reads DISABLED. Restore works
		// off the main thread, so each round sleeps and then idles the looper to deliver its
		// results.
		for (int i = 0; i < 100 && app.getPackageManager().getComponentEnabledSetting(boot)
				!= PackageManager.COMPONENT_ENABLED_STATE_DISABLED; i++) {
			Thread.sleep(100);
			idle();
		}
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(boot));

		// Filter dialog 7: the app has no SMS receiver, so the SMS group leaves it out.
		shadowOf(activity).clickMenuItem(R.id.m_re_filter);
		// The SMS filter is picked by its label rather than its position. indexOf gives -1 if that
		// label is not among the items.
		ShadowAlertDialog filters = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		filters.clickOnItem(Arrays.asList(filters.getItems()).indexOf(app.getString(R.string.filter_sms)));
		idle();
		// No row may still carry the boot app once the SMS filter is on.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			assertFalse(BOOT_APP.equals(((AppInfo) list.getAdapter().getItem(i)).packageName));
	}

	@Test
	public void quickActionOpensDetailsDialogAndUnpaidScreenShowsBanner() throws Exception {
		installBootApp();
		ActionbarActivity activity = Robolectric.buildActivity(ActionbarActivity.class,
				new Intent(app, ActionbarActivity.class).putExtra("type", 0)).setup().get();
		idle();
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		// Tapping a row's icon opens the quick-action popup; the shadow hands back the latest
		// popup shown.
		list.getChildAt(0).findViewById(R.id.icon).performClick();
		PopupWindow quickActions = shadowOf(app).getLatestPopupWindow();
		assertTrue(quickActions.isShowing());
		// The second quick action is "more": dialog 3 with the app's details.
		((ViewGroup) quickActions.getContentView()).getChildAt(1).performClick();
		idle();
		// The details dialog's message must match exactly, line breaks included.
		assertEquals("Name: Boot App\n\nPackage: " + BOOT_APP + "\n",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// No pro app and no donator code: the check answers unpaid, and the banner shows.
		ProStatus.checkProStatus("", false);
		// Idling lets the unpaid answer reach the main thread before isPro and the banner are
		// checked.
		idle();
		assertFalse(ProStatus.isPro());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.banner_adview).getVisibility());
	}

	@Test
	public void receiversRouteShowsTheAdvancedNoticeWhileAdvancedModeIsOff() {
		// No enableAdvanced is written in this test, so the receivers route starts with advanced
		// mode off.
		ActivityController<ActionbarActivity> controller = Robolectric.buildActivity(ActionbarActivity.class,
				new Intent(app, ActionbarActivity.class).putExtra("type", 1)).setup();
		// A recreation (a rotation) shows the restored screen once.
		ActionbarActivity activity = controller.recreate().get();
		idle();
		// A single child proves the restored fragment was not added a second time on top of the
		// recreated one.
		assertEquals(1, ((ViewGroup) activity.findViewById(R.id.fragmentcontent)).getChildCount());
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentcontent) instanceof AdvancedNotEnabledFragment);
		TextView warning = (TextView) activity.findViewById(R.id.warning);
		assertTrue(warning.getText().toString().startsWith("Receivers"));

		// The notice's settings item opens AutorunPreferencesActivity; the shadow records the
		// started intent instead of launching it.
		shadowOf(activity).clickMenuItem(R.id.m_ane_settings);
		assertEquals(AutorunPreferencesActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		shadowOf(activity).clickMenuItem(R.id.m_ane_help);
		// The help item shows managed dialog 8.
		assertTrue(shadowOf(activity).getDialogById(8).isShowing());
	}

	@Test
	public void receiversStartTheServiceWhichKillsMarkedAppsAndMarksRestarters() throws Exception {
		ComponentName service = new ComponentName(app, AutorunService.class);
		// setPackage makes the alarm broadcast explicit, so it reaches only this app's receivers.
		Intent alarm = new Intent("com.rs.autorun.PeriodicAlarm").setPackage(app.getPackageName());
		// With prevent on, the alarm's receiver starts AutorunService.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("prevent", true).commit();
		app.sendBroadcast(alarm);
		idle();
		// startedServices() empties the queue of started services, so a later
		// getNextStartedService sees only starts that come after this point.
		assertTrue(startedServices().contains(service));

		// The running service hands screen changes on to itself through its ScreenReceiver.
		AutorunService running = Robolectric.buildService(AutorunService.class).create().get();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		Intent screen = shadowOf(app).getNextStartedService();
		assertEquals(service, screen.getComponent());
		// The extra's default is false, so true means the receiver put screen_state into the start
		// intent it sent after SCREEN_OFF.
		assertTrue(screen.getBooleanExtra("screen_state", false));

		// At boot the marked app is killed in each round; still running in the next, it is a
		// self-restarter.
		DbAdapter.getInstance().addDisabled(BOOT_APP);
		// Two processes run: the marked boot app with pid 1234 and an unmarked one. Only the first
		// may be killed.
		ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(activityManager).setProcesses(Arrays.asList(
				new ActivityManager.RunningAppProcessInfo(BOOT_APP, 1234, null),
				new ActivityManager.RunningAppProcessInfo("com.example.other", 1235, null)));
		// A start with the boot extra, as after a reboot, begins the kill rounds on killTimer.
		running.onStartCommand(new Intent(app, AutorunService.class).putExtra("boot", true), 0, 1);
		// The timer's rounds, 5 s apart, run here one after the other.
		Field timer = AutorunService.class.getDeclaredField("killTimer");
		timer.setAccessible(true);
		((Timer) timer.get(running)).cancel();
		// KillTask is looked up by its binary name, with AutorunService as its constructor's
		// parameter, the instance each round runs against. The timer was cancelled first, so only
		// these two direct runs happen.
		Constructor<?> round = Class.forName(AutorunService.class.getName() + "$KillTask").getDeclaredConstructor(AutorunService.class);
		round.setAccessible(true);
		((TimerTask) round.newInstance(running)).run();
		((TimerTask) round.newInstance(running)).run();
		// The shadow keeps the last package passed to killBackgroundProcesses, so this shows a
		// round killed the boot app.
		assertEquals(BOOT_APP, shadowOf(activityManager).getBackgroundPackage());
		// After the second round the boot app still runs, so its entry reads 1, the self-restarter
		// mark.
		assertEquals(1, (int) AutorunUtils.getEnabledPackages(true, true).get(BOOT_APP));
		// The flags that ActionbarActivity hands on end the rounds.
		running.onStartCommand(new Intent(app, AutorunService.class).putExtra("prevent", true), 0, 2);

		// With prevent off, the alarm's receiver switches itself off and stops the service.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("prevent", false).commit();
		// The same alarm with prevent off takes the other branch: the receiver disables its own
		// component and stops the service.
		app.sendBroadcast(alarm);
		idle();
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager()
				.getComponentEnabledSetting(new ComponentName(app, OtherReceiver.class)));
		// getNextStoppedService shows the stop came for AutorunService.
		assertEquals(service, shadowOf(app).getNextStoppedService().getComponent());
	}

	/** The components of the services started so far. */
	private List<ComponentName> startedServices() {
		// The loop takes started-service intents until the shadow returns null, so the list is
		// empty if nothing was started. Calling it again finds only starts made after the first
		// call.
		List<ComponentName> started = new ArrayList<ComponentName>();
		for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService())
			started.add(intent.getComponent());
		return started;
	}
}
