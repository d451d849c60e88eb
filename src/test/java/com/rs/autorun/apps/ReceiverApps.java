package com.rs.autorun.apps;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;

import com.rs.autorun.db.DbAdapter;
import com.rs.autorun.freeze.PackageFreezer;
import com.rs.autorun.misc.AppPreferences;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Apps installed for the receivers screen's tests, and the statics each test starts from. */
final class ReceiverApps {
	private static long installTime = 1000;

	/** The scan, the loader's cache, the frozen list, the preferences and the database start anew. */
	static void reset(Application app) throws Exception {
		DbAdapter.close();
		setStatic(DbAdapter.class, "helper", null);
		DbAdapter.context = app;
		ReceiverScanner.initialized = false;
		setStatic(ReceiverScanner.class, "useManifestParsing", null);
		AppLoader.cachedApps = null;
		setStatic(PackageFreezer.class, "frozenPackages", null);
		setStatic(AppPreferences.class, "instance", null);
		setStatic(ReceiverFragment.class, "searchQuery", "");
		ReceiverFragment.selectedFilter = 0;
		AppLoader.sortOrder = 0;
	}

	static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/**
	 * Installs pkg from a copy of manifest/boot.apk: receivers pkg.Boot (off by default; BOOT_COMPLETED,
	 * USER_PRESENT), pkg.Plain (no action) and org.other.Full (CONNECTIVITY_CHANGE), and a launcher.
	 */
	static void install(Application app, File dir, String pkg, String label, int flags) throws Exception {
		File apk = new File(dir, pkg + ".apk");
		try (InputStream in = ReceiverApps.class.getResourceAsStream("/manifest/boot.apk")) {
			Files.copy(in, apk.toPath());
		}
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.firstInstallTime = info.lastUpdateTime = ++installTime;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.flags = flags;
		info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk.getPath();
		String[] names = {pkg + ".Boot", pkg + ".Plain", "org.other.Full"};
		info.receivers = new ActivityInfo[names.length];
		for (int i = 0; i < names.length; i++) {
			info.receivers[i] = new ActivityInfo();
			info.receivers[i].packageName = pkg;
			info.receivers[i].name = names[i];
			info.receivers[i].applicationInfo = info.applicationInfo;
		}
		shadowOf(app.getPackageManager()).installPackage(info);
		shadowOf(app.getPackageManager()).setApplicationIcon(pkg, new ColorDrawable(Color.GREEN));
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = pkg;
		launcher.activityInfo.name = pkg + ".Main";
		launcher.activityInfo.applicationInfo = info.applicationInfo;
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), launcher);
	}

	/** Runs the main looper a while, for what the main thread alone does (dialogs, animations). */
	static void settle() throws InterruptedException {
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
	}

	/** Runs the main looper until done holds (the loader and the root commands work on other threads). */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ReceiverApps() {
	}
}
