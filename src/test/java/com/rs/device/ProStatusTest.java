/*
 * Tests how ProStatus grants pro: the pro package must be signed like this app and have at least
 * AppConfig.minProVersion. setUp gives this app the OURS signature and clears the AppPreferences
 * singleton; installPro installs a pro package and runs MyApplication.onCreate again, after which
 * the tests expect checkStarted and the ProStatus flags to be set. The first test also checks the
 * settings screen once pro is granted.
 */
package com.rs.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;
import android.preference.CheckBoxPreference;

import com.rs.autorun.MyApplication;
import com.rs.autorun.R;
import com.rs.autorun.misc.AppPreferences;
import com.rs.autorun.misc.AutorunPreferencesActivity;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The pro decision: the pro app installed, new enough and signed like this app. */
@RunWith(RobolectricTestRunner.class)
public class ProStatusTest {
	/**
	 * Two distinct signatures; only whether the pro app's equals this app's matters.
	 */
	private static final Signature OURS = new Signature("0a0b0c0d");
	private static final Signature OTHER = new Signature("01020304");
	private MyApplication app;
	private PackageManager pm;

	@Before
	public void setUp() throws Exception {
		app = (MyApplication) RuntimeEnvironment.getApplication();
		pm = app.getPackageManager();
		Field instance = AppPreferences.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		// This app's own signature is what the pro app is compared with.
		shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] { OURS };
	}

	/** Installs the pro app and starts the application again, as after the install. */
	private void installPro(int versionCode, Signature signature) {
		PackageInfo pro = new PackageInfo();
		pro.packageName = AppConfig.proPackageName;
		pro.versionCode = versionCode;
		pro.signatures = new Signature[] { signature };
		ActivityInfo main = new ActivityInfo();
		main.packageName = pro.packageName;
		main.name = pro.packageName + ".MainActivity";
		// A MainActivity is declared so hidePro has a launcher activity to disable.
		pro.activities = new ActivityInfo[] { main };
		shadowOf(pm).installPackage(pro);
		// Runs application start again so the pro check sees the newly installed package.
		app.onCreate();
	}

	private static CheckBoxPreference click(AutorunPreferencesActivity settings, String key) {
		CheckBoxPreference box = (CheckBoxPreference) settings.findPreference(key);
		box.performClick(settings.getPreferenceScreen());
		shadowOf(Looper.getMainLooper()).idle();
		return box;
	}

	@Test
	public void proAppSignedLikeThisAppUnlocksTheSettings() {
		installPro(AppConfig.minProVersion, OURS);
		assertTrue(ProStatus.isPro());
		assertTrue(ProStatus.isPaidDonator);
		assertTrue(ProStatus.isDonator);

		AutorunPreferencesActivity settings = Robolectric.buildActivity(AutorunPreferencesActivity.class).setup().get();
		// With pro granted, prevent checks and no buy-pro screen opens.
		assertTrue(click(settings, "prevent").isChecked());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(settings.findPreference("pro").isEnabled());

		// cn mode and system apps exclude each other, with dialog 0
		CheckBoxPreference system = click(settings, "enableSystem");
		// Checking cnmodeEnabled while enableSystem is on unchecks enableSystem and shows the
		// dialog_chuck warning.
		CheckBoxPreference cnMode = click(settings, "cnmodeEnabled");
		assertTrue(cnMode.isChecked());
		assertFalse(system.isChecked());
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.dialog_chuck), shadowOf(warning).getMessage().toString());
		warning.dismiss();
		// The reverse click unchecks cn mode and shows a dialog again.
		click(settings, "enableSystem");
		assertFalse(cnMode.isChecked());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		// hide-pro turns the pro app's launcher activity off through the root shell
		assertTrue(settings.findPreference("hidePro").isEnabled());
		assertTrue(click(settings, "hidePro").isChecked());
		// The pro app's MainActivity ends up disabled in the package manager.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(
				new ComponentName(AppConfig.proPackageName, AppConfig.proPackageName + ".MainActivity")));
	}

	@Test
	public void proAppOfAnotherSignerOrTooOldLeavesTheUserUnpaid() throws Exception {
		// Right version, wrong signer.
		installPro(AppConfig.minProVersion, OTHER);
		assertTrue(ProStatus.checkStarted);
		assertFalse(ProStatus.isPro());
		assertFalse(ProStatus.isDonator);
		// For a different signer the check returns without throwing.
		ProStatus.checkProStatus("", false);

		// Installs again under the same package name, now one version below the minimum.
		installPro(AppConfig.minProVersion - 1, OURS);
		assertFalse(ProStatus.isPro());
		try {
			// A too-old pro app signed like this app must throw LicenseException.
			ProStatus.checkProStatus("", false);
			fail("an old pro app is reported");
		} catch (ProStatus.LicenseException expected) {
			assertFalse(ProStatus.isDonator);
		}
	}
}
