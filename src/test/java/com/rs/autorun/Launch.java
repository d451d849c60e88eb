/*
 * Starts one activity under Robolectric from system properties and reports what it shows. It
 * prints the text of every visible TextView of the screen and of each showing dialog. It then
 * draws the screen and, centred on top of it, each dialog into one bitmap, and saves that bitmap
 * as a PNG file.
 */
package com.rs.autorun;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in Robolectric as a phone's launcher does (not a test: run it by name, see README).
 * -Dactivity=NAME (default: the manifest's launcher), -Dextras=key=value,... (whole numbers as int),
 * -Dpng=FILE (default target/screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		String name = System.getProperty("activity", "");
		Intent intent;
		// Without a name, the launcher intent from the manifest is used; a name starting with a
		// dot is taken relative to the app's package.
		if (name.isEmpty()) {
			intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		} else {
			intent = new Intent().setClassName(context, name.startsWith(".") ? context.getPackageName() + name : name);
		}
		// Pairs split on commas and at the first '=' only, so "type=1,q=a=b" puts int 1 under type
		// and the string "a=b" under q; entries without '=' and an empty property are skipped.
		for (String pair : System.getProperty("extras", "").split(",")) {
			if (pair.contains("=")) {
				String[] kv = pair.split("=", 2);
				if (kv[1].matches("-?\\d+")) {
					intent.putExtra(kv[0], Integer.parseInt(kv[1]));
				} else {
					intent.putExtra(kv[0], kv[1]);
				}
			}
		}
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		System.out.println("== application " + context.getClass().getName() + ", activity " + cls.getName());
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		View screen = activity.getWindow().getDecorView();
		System.out.println("== screen");
		print(screen, "  ");
		// Bitmap.createBitmap rejects a zero width or height, so a screen not yet laid out still
		// gives a 1x1 bitmap.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		screen.draw(canvas);
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				View view = dialog.getWindow().getDecorView();
				System.out.println("== dialog");
				print(view, "  ");
				canvas.save();
				// Centres the dialog over the screen; save and restore undo the shift before the
				// next dialog is drawn.
				canvas.translate((bitmap.getWidth() - view.getWidth()) / 2f, (bitmap.getHeight() - view.getHeight()) / 2f);
				view.draw(canvas);
				canvas.restore();
			}
		}
		String png = System.getProperty("png", "target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== saved " + png);
	}

	private static void print(View view, String indent) {
		// A view that is not visible is skipped along with all its children; text is printed at
		// one indent, so the listing is flat.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent);
			}
		}
	}
}
