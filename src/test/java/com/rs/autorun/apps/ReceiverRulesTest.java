/*
 * Tests of the rules behind the receivers screen, using apps copied from manifest/boot.apk into a
 * temporary folder. They cover how ReceiverScanner stores receivers, how the toggle check boxes
 * refuse changes, how restore puts receivers back to their manifest defaults, and how
 * PackageFreezer freezes and thaws an app. setUp resets every static the screen keeps through
 * ReceiverApps.reset. scan() forces a fresh scan with the chosen parser, and stored() reads the
 * resulting rows straight from the database. box() builds a row's receiver views as they appear
 * when it expands, so a click goes through the same listener the screen uses.
 */
package com.rs.autorun.apps;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rs.autorun.R;
import com.rs.autorun.apps.model.AppPackageInfo;
import com.rs.autorun.db.DbAdapter;
import com.rs.autorun.freeze.PackageFreezer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.rs.autorun.apps.ReceiverApps.install;
import static com.rs.autorun.apps.ReceiverApps.setStatic;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the receivers screen rests on: the scan's names, the toggle's refusals, restore, freezing. */
@RunWith(RobolectricTestRunner.class)
public class ReceiverRulesTest {
	private static final String BOOT = "com.example.boot";
	/**
	 * org.other.Full lives in the boot app but has a name outside its package, so the scan must
	 * keep that name whole.
	 */
	private static final ComponentName FULL = new ComponentName(BOOT, "org.other.Full");
	private static final ComponentName BOOT_RECEIVER = new ComponentName(BOOT, BOOT + ".Boot");

	/**
	 * TemporaryFolder gives each test a new folder and deletes it afterwards, so the copied APKs
	 * never clash between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final Application app = RuntimeEnvironment.getApplication();
	private final PackageManager pm = app.getPackageManager();

	@Before
	public void setUp() throws Exception {
		ReceiverApps.reset(app);
	}

	/** The receivers stored for pkg: name, default state (1 on), first action or null. */
	private static List<String> stored(String pkg) {
		// Each row gives the receiver name, its default state and the first intent stored for it.
		// A scalar subquery yields only one value and yields null when the receiver has none.
		// Ordering by receiver keeps the list stable: .Boot, then .Plain, then org.other.Full.
		List<String> rows = new ArrayList<String>();
		Cursor c = DbAdapter.getInstance().database.rawQuery("select receiver, enabled, "
				+ "(select intent from intents where receiverid = receivers._id) from receivers where package = ? order by receiver",
				new String[] {pkg});
		while (c.moveToNext())
			rows.add(c.getString(0) + " " + c.getInt(1) + " " + c.getString(2));
		// The cursor is closed before returning, so each call leaves no cursor open.
		c.close();
		return rows;
	}

	private void scan(boolean assetParser) throws Exception {
		// Clearing initialized makes refreshPackages scan again instead of keeping the earlier
		// result. useManifestParsing picks which parser reads the APK.
		ReceiverScanner.initialized = false;
		setStatic(ReceiverScanner.class, "useManifestParsing", assetParser);
		ReceiverScanner.refreshPackages(app, null);
	}

	@Test
	public void scanMakesRelativeReceiverNamesWholeWithEitherParserAndDropsRemovedApps() throws Exception {
		install(app, tmp.getRoot(), "com.example.jar", "Jar App", 0);
		scan(false);
		// The relative names come back prefixed with the package, .Boot's default of off is stored
		// as 0, and Plain has no action, hence null.
		assertEquals(Arrays.asList("com.example.jar.Boot 0 android.intent.action.BOOT_COMPLETED",
				"com.example.jar.Plain 1 null", "org.other.Full 1 android.net.conn.CONNECTIVITY_CHANGE"),
				stored("com.example.jar"));

		install(app, tmp.getRoot(), "com.example.res", "Res App", 0);
		scan(true);
		assertEquals(Arrays.asList("com.example.res.Boot 0 android.intent.action.BOOT_COMPLETED",
				"com.example.res.Plain 1 null", "org.other.Full 1 android.net.conn.CONNECTIVITY_CHANGE"),
				stored("com.example.res"));

		// After the package is deleted, the next scan leaves no rows for it.
		org.robolectric.Shadows.shadowOf(pm).deletePackage("com.example.jar");
		scan(false);
		assertEquals(Arrays.asList(), stored("com.example.jar"));
	}

	/** The check boxes of pkg's receivers, by receiver name, as a row expands to them. */
	private CheckBox box(String pkg, String receiver) {
		// A fresh AppPackageInfo is built for each call, so the boxes reflect the current database
		// and preferences. The search fails with AssertionError when no row has that receiver
		// name.
		AppPackageInfo info = new AppPackageInfo(pm, pkg, 2, 1, 0);
		for (RelativeLayout view : info.buildReceiverItemViews(LayoutInflater.from(app), app))
			if (((TextView) view.findViewById(R.id.topText)).getText().toString().equals(receiver))
				return view.findViewById(R.id.enabledSetting);
		throw new AssertionError("no receiver " + receiver);
	}

	/** Count receivers of another app as changed by the user. */
	private static void changeOthers(int count) {
		// Each round stores one receiver for a distinct package, other0, other1, and so on, and
		// turns it off, so count apps have changed receivers.
		for (int i = 0; i < count; i++)
			DbAdapter.getInstance().setReceiverEnabled((int) DbAdapter.getInstance().addReceiver("com.example.other" + i, "R", true, true), false);
	}

	@Test
	public void withoutProTheTenthChangedAppIsRefused() throws Exception {
		install(app, tmp.getRoot(), BOOT, "Boot App", 0);
		scan(false);
		changeOthers(10);
		CheckBox full = box(BOOT, FULL.getClassName());
		full.performClick();
		// With 10 other apps changed, the boot app would be the eleventh, so it is refused with a
		// toast. The box stays checked, and the component is never written.
		assertEquals("Without PRO you can change receivers of 10 apps only.", ShadowToast.getTextOfLatestToast());
		assertTrue(full.isChecked());
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, pm.getComponentEnabledSetting(FULL));

		// With nine changed, one more is allowed.
		DbAdapter.getInstance().database.delete("receivers", "package = ?", new String[] {"com.example.other0"});
		full.performClick();
		assertFalse(full.isChecked());
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(FULL));
	}

	@Test
	public void protectedAppsAndSystemAppsAreRefusedUnlessSystemIsEnabled() throws Exception {
		install(app, tmp.getRoot(), BOOT, "Boot App", ApplicationInfo.FLAG_SYSTEM);
		scan(false);
		// This app's own receivers are refused whatever the settings say.
		CheckBox own = box(app.getPackageName(), "com.rs.autorun.misc.AlarmReceiver");
		own.performClick();
		assertEquals("This app cannot be changed.", ShadowToast.getTextOfLatestToast());
		assertTrue(own.isChecked());

		CheckBox full = box(BOOT, FULL.getClassName());
		full.performClick();
		assertEquals("System apps can be changed only when enabled in the settings.", ShadowToast.getTextOfLatestToast());
		assertTrue(full.isChecked());
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, pm.getComponentEnabledSetting(FULL));

		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("enableSystem", true).commit();
		// AppPreferences holds loaded values, so it has to reread the preferences before the new
		// enableSystem takes effect.
		com.rs.autorun.misc.AppPreferences.getInstance(app).loadPreferences(app);
		full.performClick();
		assertFalse(full.isChecked());
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(FULL));
	}

	@Test
	public void firstFreezeThenThawLeavesTheAppUnfrozen() throws Exception {
		install(app, tmp.getRoot(), BOOT, "Boot App", 0);
		// Freezing and then thawing must leave the package reported as not frozen.
		PackageFreezer.setEnabled(app, BOOT, false);
		assertTrue(PackageFreezer.isFrozen(BOOT));
		PackageFreezer.setEnabled(app, BOOT, true);
		assertFalse(PackageFreezer.isFrozen(BOOT));
	}

	@Test
	public void restoreReturnsEachReceiverToItsManifestDefault() throws Exception {
		install(app, tmp.getRoot(), BOOT, "Boot App", 0);
		scan(false);
		// Both receivers are set against their manifest defaults, so restore has to change each
		// one.
		pm.setComponentEnabledSetting(FULL, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
		pm.setComponentEnabledSetting(BOOT_RECEIVER, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
		final List<Message> messages = new ArrayList<Message>();
		// The handler copies each message with Message.obtain, because the looper recycles the
		// original once handleMessage returns.
		Handler progress = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				messages.add(Message.obtain(msg));
			}
		};
		// The progress handler runs on the main looper, so its messages arrive only when the
		// looper is idled.
		ReceiverScanner.applyToggles(app, Arrays.asList(new AppPackageInfo(pm, BOOT, 2, 1, 0)), progress);
		org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();

		// .Boot is off in the manifest, org.other.Full on; the count is of those turned back on.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(BOOT_RECEIVER));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(FULL));
		// The last message carries what 4 and, in arg1, the count 1: only Full was turned back on,
		// while .Boot was turned off.
		Message done = messages.get(messages.size() - 1);
		assertEquals(4, done.what);
		assertEquals(1, done.arg1);
	}
}
