/*
 * Robolectric tests of the startup apps screen check its row texts, taps, context and options
 * menus, search, and the startup receiver's state after a pause. setUp makes AsyncTasks run inline
 * and clears the static database helper, the marked-packages cache and the preference instance by
 * reflection. install() builds each fake package directly in the shadow package manager, with a
 * BOOT_COMPLETED receiver and a launcher activity. start() opens the screen with type 0 and idles
 * the main looper so the list is drawn. Rows are addressed by their position among the ListView's
 * children, which follow the list's sort order.
 */
package com.rs.autorun.autorun;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.rs.autorun.AutorunStartupIntentReceiver;
import com.rs.autorun.MyActionbarActivity;
import com.rs.autorun.R;
import com.rs.autorun.apps.model.AppEntry;
import com.rs.autorun.db.DbAdapter;
import com.rs.autorun.misc.AppPreferences;
import com.rs.autorun.misc.AutorunPreferencesActivity;
import com.rs.autorun.misc.AutorunUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The startup apps screen: MyActionbarActivity with type 0 and AutorunListFragment. */
@RunWith(RobolectricTestRunner.class)
public class AutorunListFragmentTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The app's own receiver, whose enabled setting the last test reads after each pause.
	 */
	private final ComponentName startupReceiver = new ComponentName(app, AutorunStartupIntentReceiver.class);
	private ActivityController<MyActionbarActivity> controller;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		// Each AsyncTask runs on the calling thread, so list loads finish within setup() and
		// idle(). The search filter still runs on its own thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// DbAdapter, the marked-apps cache and the preferences are static: each test starts afresh.
		DbAdapter.close();
		// The helper is dropped after close(), and the context is set to the application for the
		// next getInstance().
		setStatic(DbAdapter.class, "helper", null);
		DbAdapter.context = app;
		setStatic(AutorunUtils.class, "enabledPackages", null);
		setStatic(AppPreferences.class, "instance", null);
	}

	/**
	 * Only static fields fit here: the null receiver in set() selects the static field, and
	 * setAccessible lifts the private check.
	 */
	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** An installed app with a BOOT_COMPLETED receiver and a launcher activity. */
	private void install(String packageName, String label) {
		PackageManager pm = app.getPackageManager();
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		// nonLocalizedLabel is taken as the label as is, with no resource lookup.
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(pm).installPackage(info);
		shadowOf(pm).setApplicationIcon(packageName, new ColorDrawable(Color.GREEN));
		ActivityInfo receiver = new ActivityInfo();
		receiver.packageName = packageName;
		receiver.name = packageName + ".Boot";
		receiver.processName = packageName;
		receiver.applicationInfo = info.applicationInfo;
		// The receiver and its filter make the package one that listens for BOOT_COMPLETED.
		shadowOf(pm).addOrUpdateReceiver(receiver);
		shadowOf(pm).addIntentFilterForReceiver(new ComponentName(packageName, receiver.name),
				new IntentFilter(Intent.ACTION_BOOT_COMPLETED));
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		// The MAIN/LAUNCHER activity is what the context menu's item 4 is expected to start.
		shadowOf(pm).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(pm).addIntentFilterForActivity(main, launcher);
	}

	private void start() {
		controller = Robolectric.buildActivity(MyActionbarActivity.class,
				new Intent(app, MyActionbarActivity.class).putExtra("type", 0)).setup();
		idle();
		list = (ListView) controller.get().findViewById(android.R.id.list);
	}

	private static void idle() {
		// Advances the main looper clock by two seconds, running posted and delayed tasks that
		// fall due in that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	private String text(int position, int id) {
		return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
	}

	private void tap(int position) {
		// The child view, its position and id 0 go to the list's item click listener, and idle()
		// then lets the row redraw.
		list.performItemClick(list.getChildAt(position), position, 0);
		idle();
	}

	/** Long-presses the row and picks the context menu item. */
	private void contextItem(int position, int item) {
		// Item indexes as the tests use them: 0 toggles the mark, 1 details, 2 manage, 3
		// uninstall, 4 switch to.
		list.getChildAt(position).performLongClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
		idle();
	}

	private int receiverState() {
		return app.getPackageManager().getComponentEnabledSetting(startupReceiver);
	}

	/**
	 * The expected order is alpha, Maps, Zeta, so sorting by label ignores case. With showSystem
	 * on, com.google.maps is listed and marked system although install sets no flags on it.
	 */
	@Test
	public void listShowsSortedAppsWithMarksAndTapTogglesBootKill() {
		install("org.zeta", "Zeta");
		install("org.alpha", "alpha");
		install("com.google.maps", "Maps");
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("showSystem", true).commit();
		// A disabled entry plus the restart mark give Zeta "disabled" and the restart warning.
		DbAdapter.getInstance().addDisabled("org.zeta");
		DbAdapter.getInstance().setRestart("org.zeta");
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		// Two processes for org.alpha, one with a ":remote" suffix, still yield a single "running"
		// mark.
		shadowOf(am).setProcesses(Arrays.asList(new ActivityManager.RunningAppProcessInfo("org.alpha", 1234, null),
				new ActivityManager.RunningAppProcessInfo("org.alpha:remote", 1235, null)));
		start();

		assertTrue(controller.get().getFragmentManager().findFragmentById(R.id.fragmentcontent) instanceof AutorunListFragment);
		assertEquals(3, list.getChildCount());
		assertEquals("alpha", text(0, R.id.rTopLeft));
		assertEquals("running", text(0, R.id.rTopRight));
		assertEquals("enabled", text(0, R.id.rBottomLeft));
		assertEquals("Maps", text(1, R.id.rTopLeft));
		assertEquals("system", text(1, R.id.rBottomRight));
		assertEquals("Zeta", text(2, R.id.rTopLeft));
		assertEquals("disabled", text(2, R.id.rBottomLeft));
		assertEquals(" !!restarts itself!!", text(2, R.id.rBottomRight));

		tap(0);
		assertEquals("disabled", text(0, R.id.rBottomLeft));
		// A marked package is a key of getEnabledPackages(true, true), and its row reads
		// "disabled" while marked.
		assertTrue(AutorunUtils.getEnabledPackages(true, true).containsKey("org.alpha"));
		tap(0);
		assertEquals("enabled", text(0, R.id.rBottomLeft));
		assertFalse(AutorunUtils.getEnabledPackages(true, true).containsKey("org.alpha"));
	}

	@Test
	public void contextMenuShowsDetailsOpensAppScreensAndToggles() {
		install("org.alpha", "alpha");
		start();
		MyActionbarActivity activity = controller.get();

		contextItem(0, 1);
		assertTrue(shadowOf(activity).getDialogById(3).isShowing());
		assertEquals("Name: alpha\n\nPackage: org.alpha\n",
				shadowOf((AlertDialog) shadowOf(activity).getDialogById(3)).getMessage().toString());

		contextItem(0, 2);
		Intent manage = shadowOf(app).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, manage.getAction());
		assertEquals("package:org.alpha", manage.getDataString());
		contextItem(0, 3);
		Intent uninstall = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:org.alpha", uninstall.getDataString());
		contextItem(0, 4);
		assertEquals("org.alpha.Main", shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		contextItem(0, 0);
		assertEquals("disabled", text(0, R.id.rBottomLeft));
		assertTrue(AutorunUtils.getEnabledPackages(true, true).containsKey("org.alpha"));
	}

	@Test
	public void optionsMenuRefreshesAndOpensScreens() {
		install("org.alpha", "alpha");
		start();
		MyActionbarActivity activity = controller.get();

		// Beta is installed after start, so it appears only once refresh reloads the list, giving
		// 2 rows.
		install("org.beta", "Beta");
		shadowOf(activity).clickMenuItem(R.id.m_ar_refresh);
		idle();
		assertEquals(2, list.getAdapter().getCount());

		shadowOf(activity).clickMenuItem(R.id.m_ar_settings);
		assertEquals(AutorunPreferencesActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		shadowOf(activity).clickMenuItem(R.id.m_ar_donate);
		assertTrue(shadowOf(app).getNextStartedActivity().getDataString().startsWith("https://play.google.com/store/apps/details?id="));
		shadowOf(activity).clickMenuItem(R.id.m_ar_help);
		assertTrue(shadowOf(activity).getDialogById(2).isShowing());
	}

	/** Types the query and waits for the filter, which runs on a worker thread. */
	private void search(SearchView search, String query, int count) throws Exception {
		search.setQuery(query, false);
		// The filter runs off the main thread, so the loop sleeps and idles up to 50 times, about
		// one second of real time, before the count is asserted.
		for (int i = 0; i < 50 && list.getAdapter().getCount() != count; i++) {
			Thread.sleep(20);
			idle();
		}
		assertEquals(count, list.getAdapter().getCount());
	}

	@Test
	public void searchAfterRefreshRunsOverTheNewList() throws Exception {
		install("org.alpha", "alpha");
		start();
		MyActionbarActivity activity = controller.get();
		// onSearchRequested() expands the search view, as the isIconified check shows.
		activity.onSearchRequested();
		SearchView search = (SearchView) activity.findViewById(R.id.m_ar_search);
		assertFalse(search.isIconified());
		search(search, "zzz", 0);
		search(search, "", 1);
		search.setIconified(true);

		install("org.beta", "Beta");
		shadowOf(activity).clickMenuItem(R.id.m_ar_refresh);
		idle();
		activity.onSearchRequested();
		// "bet" finds Beta only if the filter runs over the list loaded by refresh, not the one
		// kept from before.
		search(search, "bet", 1);
		assertEquals("Beta", ((AppEntry) list.getAdapter().getItem(0)).label);
		search(search, "", 2);
	}

	@Test
	public void contextMenuOnARowTheSearchRemovedShowsTheToast() throws Exception {
		install("org.alpha", "alpha");
		install("org.beta", "Beta");
		start();
		// Row 1 is Beta. The menu is opened before the search narrows the list to alpha alone, so
		// its row no longer exists when the item is picked.
		list.getChildAt(1).performLongClick();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		controller.get().onSearchRequested();
		search((SearchView) controller.get().findViewById(R.id.m_ar_search), "alp", 1);
		shadowOf(menu).clickOnItem(1);
		assertEquals(app.getString(R.string.pop_nosuchprocess), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void systemAppIsRefusedUntilEnabledInSettings() {
		install("com.google.maps", "Maps");
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("showSystem", true).commit();
		start();

		tap(0);
		assertEquals(app.getString(R.string.pop_system_app), ShadowToast.getTextOfLatestToast());
		assertEquals("enabled", text(0, R.id.rBottomLeft));
		assertFalse(AutorunUtils.getEnabledPackages(true, true).containsKey("com.google.maps"));

		// The preference instance keeps values it read earlier, so loadPreferences must be called
		// after the commit for the tap to see enableSystem.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("enableSystem", true).commit();
		AppPreferences.getInstance(app).loadPreferences(app);
		tap(0);
		assertEquals("disabled", text(0, R.id.rBottomLeft));
		assertTrue(AutorunUtils.getEnabledPackages(true, true).containsKey("com.google.maps"));
	}

	@Test
	public void leavingTheScreenSetsTheStartupReceiverByTheMarkedApps() {
		install("org.alpha", "alpha");
		start();
		// The setting is DEFAULT before any pause, so opening the screen alone does not change the
		// receiver.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, receiverState());

		tap(0);
		// With one marked app, the pause enables the receiver. After the second tap unmarks it, no
		// app is marked and the next pause disables it.
		controller.pause();
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, receiverState());
		controller.resume();
		tap(0);
		controller.pause();
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, receiverState());
		// The context menu's disable counts as well.
		controller.resume();
		contextItem(0, 0);
		controller.pause();
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, receiverState());
	}
}
