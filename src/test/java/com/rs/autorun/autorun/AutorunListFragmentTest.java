package com.rs.autorun.autorun;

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
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rs.autorun.MyActionbarActivity;
import com.rs.autorun.R;
import com.rs.autorun.db.DbAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AutorunListFragmentTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		DbAdapter.close();
		setStatic(DbAdapter.class, "helper", null);
		DbAdapter.context = app;
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	private void install(String packageName, String label) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		ActivityInfo receiver = new ActivityInfo();
		receiver.packageName = packageName;
		receiver.name = packageName + ".Boot";
		receiver.applicationInfo = info.applicationInfo;
		receiver.processName = packageName;
		shadowOf(app.getPackageManager()).installPackage(info);
		shadowOf(app.getPackageManager()).addOrUpdateReceiver(receiver);
		shadowOf(app.getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(Color.GREEN));
		System.out.println("proc " + receiver.processName);
		shadowOf(app.getPackageManager()).addIntentFilterForReceiver(new ComponentName(packageName, receiver.name),
				new IntentFilter(Intent.ACTION_BOOT_COMPLETED));
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	static void dump(View v, String ind) {
		System.out.println(ind + v.getClass().getSimpleName() + " vis=" + v.getVisibility());
		if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), ind + "  ");
	}

	@Test
	public void explore() throws Exception {
		install("org.zeta", "Zeta");
		install("org.alpha", "alpha");
		DbAdapter.getInstance().addDisabled("org.zeta");
		ActivityController<MyActionbarActivity> controller = Robolectric.buildActivity(MyActionbarActivity.class,
				new Intent(app, MyActionbarActivity.class).putExtra("type", 0)).setup();
		idle();
		ListView list = (ListView) controller.get().findViewById(android.R.id.list);
		System.out.println("count " + list.getAdapter().getCount() + " children " + list.getChildCount());
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			System.out.println(((TextView) row.findViewById(R.id.rTopLeft)).getText() + " | " + ((TextView) row.findViewById(R.id.rBottomLeft)).getText()
				+ " | " + ((TextView) row.findViewById(R.id.rTopRight)).getText() + " | " + ((TextView) row.findViewById(R.id.rBottomRight)).getText());
		}
		System.out.println("fragment " + controller.get().getFragmentManager().findFragmentById(R.id.fragmentcontent));
		View row = list.getChildAt(0);
		System.out.println("longclick " + list.performLongClick() + " " + row.performLongClick());
		idle();
		System.out.println("dialog " + ShadowDialog.getLatestDialog());
		android.app.AlertDialog menu = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		System.out.println("items " + menu.getListView().getAdapter().getItem(1));
		shadowOf(menu).clickOnItem(1);
		idle();
		System.out.println("more " + shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage()+ " / " + shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		controller.get().setProgressBarIndeterminateVisibility(true);
		idle();
		dump(controller.get().getWindow().getDecorView(), "");
	}
}
