// Stand-in for androidx.fragment.app.FragmentHostCallback, a fragment's host (d.C): hands on to the framework activity.
package androidx.e.a;

import android.app.Activity;
import android.content.Intent;

public final class FragmentHostCallback {
	private final Activity activity;

	FragmentHostCallback(Activity activity) {
		this.activity = activity;
	}

	/** onStartActivityFromFragment: the result comes back to the fragment's a(int, int, Intent). */
	public void a(d fragment, Intent intent, int requestCode) {
		activity.startActivityFromFragment(fragment, intent, requestCode);
	}
}
