// Stand-in for androidx.e.a.n, the obfuscated androidx FragmentTransaction: hands on to android.app.FragmentTransaction.
package androidx.e.a;

import android.app.FragmentTransaction;

public final class n {
	private final FragmentTransaction transaction;

	n(FragmentTransaction transaction) {
		this.transaction = transaction;
	}

	/** replace(containerViewId, fragment, tag) */
	public n b(int containerViewId, d fragment, String tag) {
		transaction.replace(containerViewId, fragment, tag);
		return this;
	}

	/** hide */
	public n c(d fragment) {
		transaction.hide(fragment);
		return this;
	}

	/** show */
	public n d(d fragment) {
		transaction.show(fragment);
		return this;
	}

	/** commit */
	public int c() {
		return transaction.commit();
	}
}
