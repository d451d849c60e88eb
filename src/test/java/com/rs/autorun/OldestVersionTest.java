/*
 * Robolectric tests of the oldest screens and service. AutorunActivity lists startup apps with
 * their running and marked states and marks one on a tap; misc.AutorunPreferences keeps prevent
 * locked without a donation and handles its links and the CN mode switch. AutorunService is
 * started for boot or screen changes and then destroyed. Tests fake packages with installBootApp
 * and running processes with setRunning, mark apps through DbAdapter, and run KillTask rounds
 * directly after cancelling killTimer. Because the test sits in the service's package, KillTask,
 * killTimer and the activity's adapter are used without reflection.
 */
package com.rs.autorun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rs.autorun.db.DbAdapter;
import com.rs.autorun.misc.AutorunPreferences;
import com.rs.autorun.misc.AutorunUtils;
import com.rs.autorun.ui.BuyProVersionActivity;
import com.rs.device.AppConfig;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The oldest version's screens and service (AutorunActivity, misc.AutorunPreferences, AutorunService). */
@RunWith(RobolectricTestRunner.class)
public class OldestVersionTest {
	/**
	 * The field is set in setUp rather than where it is declared.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// DbAdapter keeps its helper across tests; each test's database lives in a new folder.
		DbAdapter.close();
		// The static helper is cleared so the next DbAdapter.getInstance() call does not reuse the
		// previous test's database.
		Field helper = DbAdapter.class.getDeclaredField("helper");
		helper.setAccessible(true);
		helper.set(null, null);
		DbAdapter.context = app;
	}

	/** Installs an app whose receiver listens for BOOT_COMPLETED. */
	private void installBootApp(String packageName, String label) {
		// Unlike a bare ResolveInfo, the receiver is added as a component with an intent filter.
		// The package manager then resolves BOOT_COMPLETED to it through its filter, and the
		// process name equals the package name so running processes match.
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		ActivityInfo receiver = new ActivityInfo();
		receiver.name = packageName + ".Boot";
		receiver.packageName = packageName;
		receiver.processName = packageName;
		receiver.applicationInfo = info.applicationInfo;
		shadowOf(app.getPackageManager()).installPackage(info);
		shadowOf(app.getPackageManager()).addOrUpdateReceiver(receiver);
		shadowOf(app.getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(Color.GREEN));
		shadowOf(app.getPackageManager()).addIntentFilterForReceiver(new ComponentName(packageName, receiver.name),
				new IntentFilter(Intent.ACTION_BOOT_COMPLETED));
	}

	/**
	 * Each name becomes a running process with pid 100, 101, and so on in the order given. The
	 * pids only need to be distinct and non-zero.
	 */
	private void setRunning(String... processNames) {
		ActivityManager.RunningAppProcessInfo[] infos = new ActivityManager.RunningAppProcessInfo[processNames.length];
		for (int i = 0; i < processNames.length; i++)
			infos[i] = new ActivityManager.RunningAppProcessInfo(processNames[i], 100 + i, null);
		shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Arrays.asList(infos));
	}

	@Test
	public void activityListsStartupAppsWithMarksAndATapMarksOne() throws Exception {
		installBootApp("com.example.alpha", "Alpha");
		installBootApp("com.example.beta", "Beta");
		// Beta is marked and recorded as a restarter, so its row must say self-restarter.
		DbAdapter.getInstance().addDisabled("com.example.beta");
		DbAdapter.getInstance().setRestart("com.example.beta");
		// This app and alpha run; beta does not, so its running column stays empty.
		setRunning(app.getPackageName(), "com.example.alpha");

		AutorunActivity activity = Robolectric.buildActivity(AutorunActivity.class).setup().get();
		// The list loads off the main thread; the loop waits up to 500 rounds of 10 ms, about 5 s,
		// for both rows, idling the looper each time so results are delivered.
		for (int i = 0; i < 500 && activity.adapter.getCount() < 2; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		ListView list = activity.getListView();
		// A ListView creates its row views on layout, so without this getChildAt would have no
		// rows.
		list.layout(0, 0, 480, 800);
		assertEquals("Alpha " + app.getString(R.string.running) + " " + app.getString(R.string.enabled), row(list, 0));
		// Beta is not running, so the empty running text leaves two spaces between the name and
		// the status.
		assertEquals("Beta  " + app.getString(R.string.disabled), row(list, 1));
		assertTrue(text(list.getChildAt(1), R.id.rBottomRight).contains(app.getString(R.string.selfrestarter)));

		list.performItemClick(list.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// After the tap and a second of looper time, alpha's status shows disabled and it is
		// stored as marked.
		assertEquals(app.getString(R.string.disabled), text(list.getChildAt(0), R.id.pstatus));
		assertTrue(AutorunUtils.getEnabledPackages(true, true).containsKey("com.example.alpha"));
	}

	@Test
	public void preferencesKeepPreventLockedWithoutDonationAndCnModeExcludesSystemApps() {
		// prevent is stored as true, yet the box shows unchecked: without a donation the screen
		// does not let it be on.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("prevent", true).commit();
		AutorunPreferences activity = Robolectric.buildActivity(AutorunPreferences.class).setup().get();
		CheckBoxPreference prevent = (CheckBoxPreference) activity.findPreference("prevent");
		assertFalse(prevent.isChecked());
		// The click listener is called directly. The box stays off, and the buy-pro screen is
		// started instead.
		prevent.getOnPreferenceClickListener().onPreferenceClick(prevent);
		assertFalse(prevent.isChecked());
		assertEquals(BuyProVersionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		Preference home = activity.findPreference("home");
		home.getOnPreferenceClickListener().onPreferenceClick(home);
		// The home link opens the homepage as the intent's data.
		assertEquals(AppConfig.homepageUrl, shadowOf(activity).getNextStartedActivity().getDataString());

		CheckBoxPreference system = (CheckBoxPreference) activity.findPreference("enableSystem");
		system.setChecked(true);
		((CheckBoxPreference) activity.findPreference("cnmodeEnabled")).setChecked(true);
		// Turning CN mode on unchecks system apps and explains why in a dialog.
		assertFalse(system.isChecked());
		assertEquals(app.getString(R.string.dialog_chuck), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void serviceStartedAtBootKillsMarkedAppsAndRecordsSelfRestarters() {
		installBootApp("com.example.alpha", "Alpha");
		DbAdapter.getInstance().addDisabled("com.example.alpha");
		setRunning(app.getPackageName(), "com.example.alpha");

		AutorunService service = Robolectric.buildService(AutorunService.class,
				new Intent(app, AutorunService.class).putExtra("boot", true)).create().startCommand(0, 1).get();
		// The timer's first cycle is due after 5 s; its cycles run here one after the other.
		service.killTimer.cancel();
		new KillTask(service).run();
		assertEquals("com.example.alpha", shadowOf(app.getSystemService(ActivityManager.class)).getBackgroundPackage());
		// After one round alpha is killed and stored with 0; it is not yet a self-restarter.
		assertEquals(Integer.valueOf(0), AutorunUtils.getEnabledPackages(true, true).get("com.example.alpha"));
		// Still running after the kill: a self-restarter.
		new KillTask(service).run();
		assertEquals(Integer.valueOf(1), AutorunUtils.getEnabledPackages(true, true).get("com.example.alpha"));
	}

	@Test
	public void destroyedServiceStopsItsTimerAndCnModeKillsAProcessWithoutPid() {
		installBootApp("com.example.alpha", "Alpha");
		DbAdapter.getInstance().addDisabled("com.example.alpha");
		shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(
				Arrays.asList(new ActivityManager.RunningAppProcessInfo("com.example.alpha", 0, null)));
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("cnmodeEnabled", true).commit();

		ServiceController<AutorunService> controller = Robolectric.buildService(AutorunService.class,
				new Intent(app, AutorunService.class).putExtra("boot", true)).create().startCommand(0, 1);
		// destroy() runs onDestroy, which must cancel killTimer.
		AutorunService service = controller.destroy().get();
		try {
			// A cancelled java.util.Timer throws IllegalStateException on schedule, so reaching
			// fail means the timer was still live.
			service.killTimer.schedule(new KillTask(service), 0);
			fail("the kill timer outlived the service");
		} catch (IllegalStateException cancelled) {
		}
		// No pid to kill -9: the package is restarted by name.
		new KillTask(service).run();
		// With pid 0 and CN mode on, alpha is still passed to killBackgroundProcesses by package
		// name.
		assertEquals("com.example.alpha", shadowOf(app.getSystemService(ActivityManager.class)).getBackgroundPackage());
	}

	@Test
	public void withPreventionScreenOnAfterScreenOffKillsTheMarkedAppOnly() {
		installBootApp("com.example.alpha", "Alpha");
		installBootApp("com.example.beta", "Beta");
		DbAdapter.getInstance().addDisabled("com.example.alpha");
		setRunning(app.getPackageName(), "com.example.alpha", "com.example.beta");
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("prevent", true).commit();

		// The service is created without a start intent; creating it registers the screen
		// receiver.
		AutorunService service = Robolectric.buildService(AutorunService.class).create().get();
		// Each screen change starts the service that registered the screen receiver, as Android
		// hands the start on.
		for (String action : new String[] {Intent.ACTION_SCREEN_OFF, Intent.ACTION_SCREEN_ON}) {
			app.sendBroadcast(new Intent(action));
			shadowOf(Looper.getMainLooper()).idle();
			Intent start = shadowOf(app).getNextStartedService();
			assertEquals(AutorunService.class.getName(), start.getComponent().getClassName());
			service.onStartCommand(start, 0, 1);
		}
		service.killTimer.cancel();
		new KillTask(service).run();
		// Only alpha is marked, so the kill goes to alpha even though beta also runs.
		assertEquals("com.example.alpha", shadowOf(app.getSystemService(ActivityManager.class)).getBackgroundPackage());
	}

	private static String text(View row, int id) {
		// Throws ClassCastException if the view with that id is not a TextView, and
		// NullPointerException if the row has no such view.
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Name, running and status texts of a list row. */
	private static String row(ListView list, int position) {
		View row = list.getChildAt(position);
		// Joins top-left, top-right and status with single spaces, so an empty part leaves two
		// spaces.
		return text(row, R.id.rTopLeft) + " " + text(row, R.id.rTopRight) + " " + text(row, R.id.pstatus);
	}
}
