/*
 * Robolectric tests drive the receivers screen end to end. setUp registers one package whose
 * receivers the tests inspect, and start() opens the activity and waits until its adapter has
 * rows. Each test then acts through rows, the context and options menus, the action bar's
 * navigation items and package broadcasts. Results are checked in the row texts, the package
 * manager's component states and the DbAdapter rows. row() searches only the ListView's laid-out
 * children, while labels() walks every entry of the ReceiverAdapter.
 */
package com.rs.autorun.apps;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.rs.autorun.MyActionbarActivity;
import com.rs.autorun.R;
import com.rs.autorun.db.DbAdapter;
import com.rs.autorun.misc.AutorunPreferencesActivity;
import com.rs.autorun.ui.BuyProVersionActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.rs.autorun.apps.ReceiverApps.install;
import static com.rs.autorun.apps.ReceiverApps.settle;
import static com.rs.autorun.apps.ReceiverApps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The receivers screen (MyActionbarActivity with type 1) on installed apps whose APKs declare receivers. */
@RunWith(RobolectricTestRunner.class)
public class ReceiverScreenTest {
	/**
	 * Package name of the app that most checks look at.
	 */
	private static final String BOOT = "com.example.boot";
	/**
	 * A receiver whose class lies outside its package's namespace, so it is expected to be stored
	 * under its name as written.
	 */
	private static final ComponentName FULL = new ComponentName(BOOT, "org.other.Full");
	/**
	 * The relative name ".Boot" made whole with the package prefix, as the scan is expected to
	 * store it.
	 */
	private static final ComponentName BOOT_RECEIVER = new ComponentName(BOOT, BOOT + ".Boot");

	/**
	 * Each test gets its own folder, which is passed to install() as its root.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final Application app = RuntimeEnvironment.getApplication();
	private final PackageManager pm = app.getPackageManager();
	/**
	 * Both fields are set by start(), so every helper below needs start() to have run first.
	 */
	private MyActionbarActivity activity;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		// Called before each install. The tests then expect two apps to be listed: the app under
		// test ("Autorun Manager") and Boot App.
		ReceiverApps.reset(app);
		install(app, tmp.getRoot(), BOOT, "Boot App", 0);
	}

	private void start() throws Exception {
		// Extra "type" 1 selects the receivers screen. setup() takes the activity through create,
		// start and resume.
		activity = Robolectric.buildActivity(MyActionbarActivity.class,
				new Intent(app, MyActionbarActivity.class).putExtra("type", 1)).setup().get();
		list = activity.findViewById(android.R.id.list);
		// Rows arrive only after the scan, so reading the list before this point would find an
		// empty adapter.
		waitFor(() -> list.getAdapter().getCount() > 0);
	}

	private ReceiverAdapter adapter() {
		// The cast holds only while the receivers screen's adapter is the one set on the list.
		return (ReceiverAdapter) list.getAdapter();
	}

	private List<String> labels() {
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < adapter().getCount(); i++)
			labels.add(adapter().getApp(i).label);
		return labels;
	}

	/**
	 * Only visible children are searched, so a label that is filtered or scrolled out fails here,
	 * with the full label list in the message.
	 */
	private View row(String label) {
		for (int i = 0; i < list.getChildCount(); i++)
			if (((TextView) list.getChildAt(i).findViewById(R.id.rTopLeft)).getText().toString().equals(label))
				return list.getChildAt(i);
		throw new AssertionError(label + " not shown in " + labels());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** A long press on the row's header, then the item with that title in the context menu. */
	private void contextMenu(String label, int title) {
		// The long press must report itself handled. The menu is then expected as the latest
		// dialog, an AlertDialog whose list items are MenuItems.
		assertTrue(row(label).findViewById(R.id.rowHeader).performLongClick());
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
			// Titles are compared with the resolved string, so a renamed resource fails with the
			// message below rather than clicking another item.
			if (((MenuItem) menu.getListView().getAdapter().getItem(i)).getTitle().equals(app.getString(title))) {
				shadowOf(menu).clickOnItem(i);
				return;
			}
		}
		throw new AssertionError("no menu item " + app.getString(title));
	}

	private int state(ComponentName component) {
		// DEFAULT means no explicit setting was made and the manifest's own value applies.
		return pm.getComponentEnabledSetting(component);
	}

	/**
	 * Before the first scan the test sets up a system app, a frozen app (its whole application
	 * disabled), a disabled FULL and a process named BOOT + ":remote". showSystem is on, so Sys
	 * App is listed.
	 */
	@Test
	public void scanStoresReceiversAndListShowsCountsMarksAndIndex() throws Exception {
		install(app, tmp.getRoot(), "com.example.sys", "Sys App", ApplicationInfo.FLAG_SYSTEM);
		install(app, tmp.getRoot(), "com.example.cold", "Cold App", 0);
		pm.setApplicationEnabledSetting("com.example.cold", PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
		pm.setComponentEnabledSetting(FULL, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("showSystem", true).commit();
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setProcesses(Arrays.asList(new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null),
				new ActivityManager.RunningAppProcessInfo(BOOT + ":remote", 2, null)));
		start();

		// The receivers and their actions are in the database, relative names made whole.
		List<String> stored = new ArrayList<String>();
		// Columns are read by index: 3 the receiver class, 2 the action, and 4 an int, expected 0
		// for both .Boot rows and 1 for Full. That gives three rows for two receivers, because
		// .Boot has one row per action.
		android.database.Cursor c = DbAdapter.getInstance().getReceivers(BOOT);
		while (c.moveToNext())
			stored.add(c.getString(3) + " " + c.getString(2) + " " + c.getInt(4));
		c.close();
		assertEquals(Arrays.asList(BOOT + ".Boot android.intent.action.BOOT_COMPLETED 0",
				BOOT + ".Boot android.intent.action.USER_PRESENT 0",
				"org.other.Full android.net.conn.CONNECTIVITY_CHANGE 1"), stored);

		// Four packages appear in label order. This count is also the progress dialog's maximum
		// checked below.
		assertEquals(Arrays.asList("Autorun Manager", "Boot App", "Cold App", "Sys App"), labels());
		View boot = row("Boot App");
		// Worked case: .Boot is already off and the test disabled FULL, so both of Boot App's
		// receivers are off, which gives the "All" text in red.
		assertEquals("All 2 receivers disabled", text(boot, R.id.rBottomLeft));
		assertEquals(Color.RED, ((TextView) boot.findViewById(R.id.rBottomLeft)).getCurrentTextColor());
		// BOOT's only process is named BOOT + ":remote", and it still counts as running.
		assertEquals("running", text(boot, R.id.rTopRight));
		assertEquals("", text(boot, R.id.rBottomRight));
		View sys = row("Sys App");
		// FULL names only BOOT's component, so that disabling does not reach Sys App. Sys App
		// shows one of two off, in yellow.
		assertEquals("1 of 2 receivers disabled", text(sys, R.id.rBottomLeft));
		assertEquals(Color.YELLOW, ((TextView) sys.findViewById(R.id.rBottomLeft)).getCurrentTextColor());
		assertEquals("system", text(sys, R.id.rBottomRight));
		assertEquals("", text(sys, R.id.rTopRight));
		// A disabled application shows "Frozen" in place of a receiver count.
		assertEquals("Frozen", text(row("Cold App"), R.id.rBottomLeft));

		// Before its first list the adapter has no rows.
		assertEquals(0, new ReceiverAdapter(null, activity).getCount());
		// The alphabet index: each first letter at its first row.
		assertEquals(Arrays.asList("A", "B", "C", "S"), Arrays.asList(adapter().getSections()));
		// Section 3 is "S", and Sys App is the fourth row, so its first position is 3.
		assertEquals(3, adapter().getPositionForSection(3));

		// The listing progress dialog counted the packages and closed when the list came.
		ProgressDialog progress = null;
		// The last ProgressDialog among the shown dialogs is the one checked.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog instanceof ProgressDialog)
				progress = (ProgressDialog) dialog;
		assertFalse(progress.isShowing());
		assertEquals(4, progress.getMax());
		// The action bar's spinner: shown on 0, hidden on 1.
		View spinner = activity.getWindow().getDecorView().findViewById(app.getResources().getIdentifier("progress_circular", "id", "android"));
		assertEquals(View.GONE, spinner.getVisibility());
		// Messages go through the activity's handler, so settle() must run before the visibility
		// is read.
		activity.weakHandler.sendEmptyMessage(0);
		settle();
		assertEquals(View.VISIBLE, spinner.getVisibility());
		activity.weakHandler.sendEmptyMessage(1);
		settle();
		assertEquals(View.GONE, spinner.getVisibility());

		// A recreation (a rotation) shows one list.
		activity = Robolectric.buildActivity(MyActionbarActivity.class, activity.getIntent()).setup().recreate().get();
		assertEquals(1, ((ViewGroup) activity.findViewById(R.id.fragmentcontent)).getChildCount());
	}

	/**
	 * The test changes no receiver first, so Boot App starts at "1 of 2" because .Boot is off
	 * already.
	 */
	@Test
	public void rowExpandsAndCheckBoxTogglesReceiverThroughRoot() throws Exception {
		start();
		row("Boot App").findViewById(R.id.rowHeader).performClick();
		ViewGroup receivers = row("Boot App").findViewById(R.id.receiversList);
		// The slide-in's first and last frame, as a drawn view takes them, end at its own height.
		receivers.getAnimation().getTransformation(0, new Transformation());
		receivers.getAnimation().getTransformation(600, new Transformation());
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, receivers.getLayoutParams().height);
		assertEquals(View.VISIBLE, receivers.getVisibility());
		// Two rows for the two receivers, although the database holds three rows for them.
		assertEquals(2, receivers.getChildCount());
		CheckBox full = null;
		for (int i = 0; i < receivers.getChildCount(); i++)
			if (text(receivers.getChildAt(i), R.id.topText).equals("org.other.Full"))
				full = receivers.getChildAt(i).findViewById(R.id.enabledSetting);
		assertTrue(full.isChecked());
		assertEquals("1 of 2 receivers disabled", text(row("Boot App"), R.id.rBottomLeft));

		// The check box writes the component state at once, and the toast names the class as
		// stored.
		full.performClick();
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(FULL));
		assertFalse(full.isChecked());
		assertEquals("org.other.Full is now disabled", ShadowToast.getTextOfLatestToast());
		// The row's summary follows the change, and the refreshed list closes the open row.
		waitFor(() -> text(row("Boot App"), R.id.rBottomLeft).startsWith("All"));
		assertEquals("All 2 receivers disabled", text(row("Boot App"), R.id.rBottomLeft));
		assertEquals(View.GONE, row("Boot App").findViewById(R.id.topLeftArrow).getVisibility());

		// A tap on the open row's header closes it; opening another row closes the open one.
		row("Boot App").findViewById(R.id.rowHeader).performClick();
		// The first click opens the row and the second closes it.
		row("Boot App").findViewById(R.id.rowHeader).performClick();
		assertEquals(View.GONE, row("Boot App").findViewById(R.id.topLeftArrow).getVisibility());
		row("Autorun Manager").findViewById(R.id.rowHeader).performClick();
		assertEquals(View.VISIBLE, row("Autorun Manager").findViewById(R.id.topLeftArrow).getVisibility());
		row("Boot App").findViewById(R.id.rowHeader).performClick();
		// Closing the other row is posted, so the test settles before checking that its receivers
		// list was emptied.
		settle();
		assertEquals(View.GONE, row("Autorun Manager").findViewById(R.id.topLeftArrow).getVisibility());
		assertEquals(0, ((ViewGroup) row("Autorun Manager").findViewById(R.id.receiversList)).getChildCount());
		assertEquals(View.VISIBLE, row("Boot App").findViewById(R.id.topLeftArrow).getVisibility());
	}

	/**
	 * Menu items are found by title. Dialog id 5 is the details dialog, whose title is kept in the
	 * static MyActionbarActivity.dialogTitle.
	 */
	@Test
	public void contextMenuShowsDetailsDisablesRestoresAndOpensTheApp() throws Exception {
		start();
		contextMenu("Boot App", R.string.cont_more);
		assertEquals(5, (int) shadowOf(activity).getLastShownDialogId());
		assertTrue(shadowOf(activity).getDialogById(5).isShowing());
		assertTrue(MyActionbarActivity.dialogTitle.toString().contains("Package: " + BOOT));

		contextMenu("Boot App", R.string.cont_disable_all);
		// The change is awaited rather than read at once, as it is not expected to finish within
		// the click.
		waitFor(() -> state(FULL) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(FULL));
		// .Boot was off already and is left alone.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, state(BOOT_RECEIVER));

		// .Boot is turned on by hand so the restore below has two changes to undo.
		pm.setComponentEnabledSetting(BOOT_RECEIVER, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
		contextMenu("Boot App", R.string.cont_restore);
		// Restore is expected to turn FULL back on and .Boot back off, undoing both the
		// disable-all and the manual change.
		waitFor(() -> state(FULL) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
				&& state(BOOT_RECEIVER) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(FULL));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(BOOT_RECEIVER));

		// Freezing is a pro feature: unpaid, it opens the buy-pro screen.
		shadowOf(app).clearNextStartedActivities();
		contextMenu("Boot App", R.string.cont_freeze);
		assertEquals(BuyProVersionActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// The unpaid freeze changes nothing in the package manager.
		assertTrue(pm.getApplicationEnabledSetting(BOOT) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED);

		contextMenu("Boot App", R.string.cont_manage);
		Intent manage = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, manage.getAction());
		assertEquals(Uri.parse("package:" + BOOT), manage.getData());
		contextMenu("Boot App", R.string.cont_switchto);
		// Switch to starts the package's launcher activity, BOOT + ".Main".
		assertEquals(BOOT + ".Main", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		contextMenu("Boot App", R.string.cont_uninstall);
		org.robolectric.shadows.ShadowActivity.IntentForResult uninstall = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_DELETE, uninstall.intent.getAction());
		// The uninstall goes out as a request for a result, under request code 3.
		assertEquals(3, uninstall.requestCode);
	}

	/**
	 * FULL is disabled outside the app, so restore all has exactly one receiver to change, giving
	 * "1 receivers restored".
	 */
	@Test
	public void optionsMenuRestoresAllShowsHelpAndOpensScreens() throws Exception {
		start();
		pm.setComponentEnabledSetting(FULL, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
		shadowOf(activity).clickMenuItem(R.id.m_re_restore);
		// Dialog 6 asks for confirmation, and nothing is restored until its positive button is
		// clicked.
		assertEquals(6, (int) shadowOf(activity).getLastShownDialogId());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "1 receivers restored".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1 receivers restored", ShadowToast.getTextOfLatestToast());
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(FULL));

		shadowOf(activity).clickMenuItem(R.id.m_re_help);
		assertEquals(4, (int) shadowOf(activity).getLastShownDialogId());
		assertTrue(shadowOf(activity).getDialogById(4).isShowing());

		shadowOf(app).clearNextStartedActivities();
		shadowOf(activity).clickMenuItem(R.id.m_re_settings);
		assertEquals(AutorunPreferencesActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		shadowOf(activity).clickMenuItem(R.id.m_re_donate);
		assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());

		// Refresh reads the running apps again.
		assertEquals("", text(row("Boot App"), R.id.rTopRight));
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setProcesses(Arrays.asList(new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null),
				new ActivityManager.RunningAppProcessInfo(BOOT, 2, null)));
		// Refresh is expected to read the running processes again, not only the stored receivers.
		shadowOf(activity).clickMenuItem(R.id.m_re_refresh);
		waitFor(() -> text(row("Boot App"), R.id.rTopRight).equals("running"));
		assertEquals("running", text(row("Boot App"), R.id.rTopRight));
	}

	/**
	 * Navigation indexes as used here: 0 all, 1 sort dialog, 2 intent-group dialog, 3 frozen, 4
	 * with disabled receivers, 5 non-system, 6 system.
	 */
	@Test
	public void searchAndFilterSpinnerNarrowTheList() throws Exception {
		install(app, tmp.getRoot(), "com.example.sys", "Sys App", ApplicationInfo.FLAG_SYSTEM);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("showSystem", true).commit();
		start();
		assertEquals(Arrays.asList("Autorun Manager", "Boot App", "Sys App"), labels());

		SearchView search = activity.findViewById(R.id.m_re_search);
		// The query is lower case yet still matches "Boot App", so the search is expected to
		// ignore case.
		search.setQuery("boot app", true);
		waitFor(() -> labels().size() == 1);
		assertEquals(Arrays.asList("Boot App"), labels());

		android.app.ActionBar bar = activity.getActionBar();
		// The spinner's choice replaces the search result: the list becomes Sys App although the
		// query still reads "boot app".
		bar.setSelectedNavigationItem(6); // system
		waitFor(() -> labels().size() == 1 && labels().get(0).equals("Sys App"));
		assertEquals(Arrays.asList("Sys App"), labels());
		assertEquals(Arrays.asList("S"), Arrays.asList(adapter().getSections()));
		// An empty query shows the whole list again: the system apps that the spinner chose.
		search.setQuery("", false);
		settle();
		assertEquals(Arrays.asList("Sys App"), labels());
		bar.setSelectedNavigationItem(5); // non-system
		waitFor(() -> labels().size() == 2);
		assertEquals(Arrays.asList("Autorun Manager", "Boot App"), labels());
		// With disabled receivers: those the user turned off.
		row("Boot App").findViewById(R.id.rowHeader).performClick();
		ViewGroup receivers = row("Boot App").findViewById(R.id.receiversList);
		for (int i = 0; i < receivers.getChildCount(); i++)
			if (text(receivers.getChildAt(i), R.id.topText).equals("org.other.Full"))
				receivers.getChildAt(i).findViewById(R.id.enabledSetting).performClick();
		// Index 4 lists apps with disabled receivers. Boot App qualifies once the click above
		// turns Full off.
		bar.setSelectedNavigationItem(4);
		waitFor(() -> labels().size() == 1);
		assertEquals(Arrays.asList("Boot App"), labels());
		bar.setSelectedNavigationItem(3); // frozen
		waitFor(() -> labels().isEmpty());
		assertEquals(Arrays.asList(), labels());

		// Sort (dialog 11) by install date, newest first, keeps the filter chosen before: all.
		bar.setSelectedNavigationItem(0);
		waitFor(() -> labels().size() == 3);
		// Index 1 opens dialog 11 instead of filtering, and settle() lets the dialog show before
		// choose() looks for it.
		bar.setSelectedNavigationItem(1);
		settle();
		choose(11, app.getString(R.string.sort_install));
		waitFor(() -> labels().size() == 3);
		// Newest first: Sys App was installed in this test, Boot App in setUp, and the app under
		// test before both.
		assertEquals(Arrays.asList("Sys App", "Boot App", "Autorun Manager"), labels());

		// Intent group (dialog 7): apps with a boot receiver, then with an SMS one.
		bar.setSelectedNavigationItem(2);
		settle();
		choose(7, app.getString(R.string.filter_sms));
		waitFor(() -> labels().isEmpty());
		assertEquals(Arrays.asList(), labels());
		bar.setSelectedNavigationItem(2);
		settle();
		choose(7, app.getString(R.string.filter_boot));
		waitFor(() -> labels().size() == 3);
		// All three listed apps, the app under test included, are expected to have a boot
		// receiver.
		assertEquals(Arrays.asList("Sys App", "Boot App", "Autorun Manager"), labels());
	}

	/** Picks the item in the list of dialog id. */
	private void choose(int id, String item) {
		AlertDialog dialog = (AlertDialog) shadowOf(activity).getDialogById(id);
		assertTrue(dialog.isShowing());
		// The dialog's custom view is its item list. The click below passes the index as both
		// position and id.
		ListView items = (ListView) shadowOf(dialog).getView();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			if (items.getAdapter().getItem(i).toString().equals(item)) {
				items.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no item " + item);
	}

	@Test
	public void packageChangeRescansAndReloadsTheList() throws Exception {
		start();
		install(app, tmp.getRoot(), "com.example.late", "Late App", 0);
		// The broadcast, not the install alone, is expected to make the screen rescan.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.late")));
		waitFor(() -> labels().contains("Late App"));
		assertEquals(Arrays.asList("Autorun Manager", "Boot App", "Late App"), labels());

		shadowOf(pm).deletePackage(BOOT);
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + BOOT)));
		waitFor(() -> !labels().contains("Boot App"));
		assertEquals(Arrays.asList("Autorun Manager", "Late App"), labels());
		// Removal must also delete the package's receiver rows from the database, not only its row
		// in the list.
		android.database.Cursor gone = DbAdapter.getInstance().getReceivers(BOOT);
		assertEquals(0, gone.getCount());
		gone.close();
	}
}
