// Stand-in for androidx.appcompat.app.AppCompatDelegate, what c.c() returns: hands on to the activity's window and framework action bar.
package androidx.appcompat.app;

import android.app.ActionBar;
import android.app.Activity;

public final class AppCompatDelegate {
	private final Activity activity;

	AppCompatDelegate(Activity activity) {
		this.activity = activity;
	}

	/** getSupportActionBar(): null when the window has no action bar. */
	public a a() {
		final ActionBar bar = activity.getActionBar();
		return bar == null ? null : new a(bar);
	}

	/** requestWindowFeature(int). */
	public boolean c(int featureId) {
		return activity.requestWindowFeature(featureId);
	}
}
