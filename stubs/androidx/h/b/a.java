// Stand-in for androidx.h.b.a, the obfuscated androidx AsyncTaskLoader: android.content.AsyncTaskLoader calling the letter methods.
package androidx.h.b;

import android.content.Context;

public abstract class a<D> extends android.content.AsyncTaskLoader<D> implements b<D> {

	/** isStarted (mStarted) */
	protected boolean i_2;

	public a(Context context) {
		super(context);
	}

	/** loadInBackground */
	public abstract Object d();

	/**
	 * Unlike the typed androidx method, d() returns Object; the unchecked cast lets a wrong type
	 * through here and fails only where used.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public D loadInBackground() {
		return (D) d();
	}

	@Override
	public void deliverResult(D data) {
		a(data);
	}

	/** deliverResult */
	@SuppressWarnings("unchecked")
	public void a(Object data) {
		super.deliverResult((D) data);
	}

	@Override
	protected void onStartLoading() {
		i_2 = true;
		f();
	}

	/** onStartLoading */
	public void f() {
	}

	@Override
	protected void onStopLoading() {
		i_2 = false;
		j();
	}

	/** onStopLoading */
	public void j() {
	}

	@Override
	protected void onReset() {
		i_2 = false;
		l();
	}

	/** onReset */
	public void l() {
	}

	/** takeContentChanged */
	public boolean m() {
		return takeContentChanged();
	}

	/** forceLoad */
	public void h() {
		forceLoad();
	}

	/** cancelLoad */
	public boolean g() {
		return cancelLoad();
	}
}
