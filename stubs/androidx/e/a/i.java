// Stand-in for androidx.e.a.i, the obfuscated androidx FragmentManager: hands on to android.app.FragmentManager.
package androidx.e.a;

import android.app.FragmentManager;

public final class i {
	private final FragmentManager manager;

	public i(FragmentManager manager) {
		this.manager = manager;
	}

	/** beginTransaction */
	public n a() {
		return new n(manager.beginTransaction());
	}

	/** findFragmentByTag */
	public d a(String tag) {
		return (d) manager.findFragmentByTag(tag);
	}
}
