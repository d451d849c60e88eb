package com.rs.autorun.misc;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.rs.autorun.AutorunStartupIntentReceiver;
import com.rs.autorun.autorun.AutorunJobIntentService;
import com.rs.autorun.db.DbAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Boot and prevention: the receivers start AutorunJobIntentService, which kills the marked apps.
 */
@RunWith(RobolectricTestRunner.class)
public class BootAndPreventionTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ComponentName service = new ComponentName(app, AutorunJobIntentService.class);
	private final ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);

	@Before
	public void setUp() throws Exception {
		// DbAdapter, the marked-apps cache, the alarm's intent and the preferences are static.
		DbAdapter.close();
		setStatic(DbAdapter.class, "helper", null);
		DbAdapter.context = app;
		setStatic(AutorunUtils.class, "enabledPackages", null);
		setStatic(AutorunUtils.class, "periodicAlarmIntent", null);
		setStatic(AppPreferences.class, "instance", null);
		// Marked: org.alpha (running) and com.google.maps (running, a system prefix); not marked:
		// org.other (running).
		DbAdapter.getInstance().addDisabled("org.alpha");
		DbAdapter.getInstance().addDisabled("com.google.maps");
		shadowOf(activityManager).setProcesses(Arrays.asList(
				new ActivityManager.RunningAppProcessInfo("org.alpha", 1234, new String[] {"org.alpha"}),
				new ActivityManager.RunningAppProcessInfo("com.google.maps", 1235, new String[] {"com.google.maps"}),
				new ActivityManager.RunningAppProcessInfo("org.other", 1236, new String[] {"org.other"})));
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	private void setPreference(String key, boolean value) {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, value).commit();
		AppPreferences.getInstance(app).loadPreferences(app);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The services started so far. */
	private List<Intent> startedServices() {
		List<Intent> started = new ArrayList<Intent>();
		for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService())
			started.add(intent);
		return started;
	}

	/** The one start of AutorunJobIntentService among the started services. */
	private Intent work() {
		Intent work = null;
		for (Intent intent : startedServices()) {
			if (service.equals(intent.getComponent())) {
				assertNull(work);
				work = intent;
			}
		}
		return work;
	}

	/** Hands the work to the service as Android does and waits until its work is done. */
	private static void run(AutorunJobIntentService running, Intent work, int startId) throws InterruptedException {
		running.onStartCommand(work, 0, startId);
		for (int i = 0; i < 100 && shadowOf(running).getStopSelfId() != startId; i++) {
			Thread.sleep(50);
			idle();
		}
		assertEquals(startId, shadowOf(running).getStopSelfId());
	}

	@Test
	public void bootKillsMarkedAppsRecordsRestartersAndStartsTheAlarm() throws Exception {
		// Left with a marked app, the startup apps screen has switched the receiver on.
		app.getPackageManager().setComponentEnabledSetting(new ComponentName(app, AutorunStartupIntentReceiver.class),
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
		setPreference("prevent", true);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		Intent boot = work();
		assertTrue(boot.getBooleanExtra("boot", false));
		assertEquals(1, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());

		AutorunJobIntentService running = Robolectric.buildService(AutorunJobIntentService.class, boot).create().get();
		run(running, boot, 1);
		assertEquals("org.alpha", shadowOf(activityManager).getBackgroundPackage());
		// Killed in the first round and running again in the next: it restarts itself.
		assertEquals(1, (int) AutorunUtils.getEnabledPackages(true, true).get("org.alpha"));
		assertEquals(0, (int) AutorunUtils.getEnabledPackages(true, true).get("com.google.maps"));
	}

	@Test
	public void periodicAlarmAndScreenOnStartTheServiceWhilePreventIsOn() throws Exception {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		AutorunUtils.startPeriodicAlarm(app);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(15 * 60 * 1000, alarm.interval);
		// Android 12+ refuses a PendingIntent without a mutability flag, and 8+ hands an alarm
		// aimed at no package to no manifest receiver.
		assertTrue(shadowOf(alarm.operation).isImmutable());
		assertEquals(app.getPackageName(), shadowOf(alarm.operation).getSavedIntent().getPackage());
		alarms.fireAlarm(alarm);
		idle();
		assertNull(work());
		setPreference("prevent", true);
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		idle();
		Intent periodic = work();
		assertFalse(periodic.hasExtra("boot") || periodic.hasExtra("screen_state"));
		AutorunUtils.stopPeriodicAlarm(app);
		assertTrue(alarms.getScheduledAlarms().isEmpty());

		// The running service listens for the screen: off, then on.
		ServiceController<AutorunJobIntentService> controller = Robolectric.buildService(AutorunJobIntentService.class).create();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		Intent off = work();
		assertTrue(off.getBooleanExtra("screen_state", false));
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		idle();
		Intent on = work();
		assertFalse(on.getBooleanExtra("screen_state", true));
		run(controller.get(), off, 1);
		// Screen off kills nothing.
		assertNull(shadowOf(activityManager).getBackgroundPackage());
		run(controller.get(), on, 2);
		assertEquals("org.alpha", shadowOf(activityManager).getBackgroundPackage());
		// Registered at run time: once the service is gone, the screen starts nothing.
		controller.destroy();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		idle();
		assertNull(work());
	}

	@Test
	public void cnModeForceStopsThroughTheRootShellElseRestartPackage() throws Exception {
		setPreference("cnmodeEnabled", true);
		Intent work = new Intent(app, AutorunJobIntentService.class);
		run(Robolectric.buildService(AutorunJobIntentService.class, work).create().get(), work, 1);
		assertTrue(shadowOf(activityManager).isPackageForceStopped("org.alpha"));
		assertNull(shadowOf(activityManager).getBackgroundPackage());
		// A system-prefixed app stays alive until enableSystem is on.
		assertFalse(shadowOf(activityManager).isPackageForceStopped("com.google.maps"));
		assertFalse(shadowOf(activityManager).isPackageForceStopped("org.other"));

		setPreference("cnmodeEnabled", false);
		setPreference("enableSystem", true);
		run(Robolectric.buildService(AutorunJobIntentService.class, work).create().get(), work, 1);
		assertEquals("com.google.maps", shadowOf(activityManager).getBackgroundPackage());
	}
}
