package com.rs.autorun.apps;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.rs.autorun.MyActionbarActivity;
import com.rs.autorun.R;
import com.rs.autorun.db.DbAdapter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReceiverScreenTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		DbAdapter.close();
		setStatic(DbAdapter.class, "helper", null);
		DbAdapter.context = app;
		setStatic(ReceiverScanner.class, "initialized", false);
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	private void install(String pkg, String label, boolean system) throws Exception {
		File apk = tmp.newFile(pkg + ".apk");
		try (InputStream in = getClass().getResourceAsStream("/manifest/boot.apk")) {
			Files.copy(in, apk.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		}
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk.getPath();
		if (system)
			info.applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
		String[] names = {pkg + ".Boot", pkg + ".Plain", "org.other.Full"};
		info.receivers = new ActivityInfo[names.length];
		for (int i = 0; i < names.length; i++) {
			info.receivers[i] = new ActivityInfo();
			info.receivers[i].packageName = pkg;
			info.receivers[i].name = names[i];
			info.receivers[i].applicationInfo = info.applicationInfo;
		}
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void explore() throws Exception {
		install("com.example.boot", "Boot App", false);
		install("com.example.sys", "Sys App", true);
		MyActionbarActivity activity = Robolectric.buildActivity(MyActionbarActivity.class,
				new Intent(app, MyActionbarActivity.class).putExtra("type", 1)).setup().get();
		ListView list = activity.findViewById(android.R.id.list);
		waitFor(() -> list.getAdapter().getCount() > 0);
		System.out.println("COUNT " + list.getAdapter().getCount() + " children " + list.getChildCount());
		for (int i = 0; i < list.getChildCount(); i++) {
			android.view.View row = list.getChildAt(i);
			System.out.println("ROW " + ((TextView) row.findViewById(R.id.rTopLeft)).getText() + " | "
					+ ((TextView) row.findViewById(R.id.rBottomLeft)).getText() + " | "
					+ ((TextView) row.findViewById(R.id.rTopRight)).getText() + " | "
					+ ((TextView) row.findViewById(R.id.rBottomRight)).getText());
		}
		android.database.Cursor c = DbAdapter.getInstance().database.rawQuery("select package, receiver, intent from receivers, intents where receivers._id = intents.receiverid", null);
		while (c.moveToNext()) System.out.println("DB " + c.getString(0) + " " + c.getString(1) + " " + c.getString(2));
	}
}
