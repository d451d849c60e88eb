// Stand-in for androidx.h.a.a, the obfuscated androidx LoaderManager (a.a_2 its callbacks): hands on to android.app.LoaderManager.
package androidx.h.a;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;

public final class a {

	/** LoaderCallbacks: a() is onCreateLoader, a(data) onLoadFinished, s_() onLoaderReset. */
	public interface a_2 {
		androidx.h.b.b<?> a();

		void a(Object data);

		void s_();
	}

	private final LoaderManager manager;
	private final boolean ofActivity;

	private a(LoaderManager manager, boolean ofActivity) {
		this.manager = manager;
		this.ofActivity = ofActivity;
	}

	/** getInstance(fragment) */
	public static a a(Fragment owner) {
		return new a(owner.getLoaderManager(), false);
	}

	/** getInstance(activity) */
	public static a a(Activity owner) {
		return new a(owner.getLoaderManager(), true);
	}

	/** initLoader */
	public void a(int id, a_2 callbacks) {
		manager.initLoader(id, null, callbacks(callbacks));
	}

	/** restartLoader */
	public void b(int id, a_2 callbacks) {
		manager.restartLoader(id, null, callbacks(callbacks));
	}

	private LoaderManager.LoaderCallbacks<Object> callbacks(final a_2 callbacks) {
		return new LoaderManager.LoaderCallbacks<Object>() {
			@SuppressWarnings("unchecked")
			@Override
			public Loader<Object> onCreateLoader(int id, Bundle args) {
				return (Loader<Object>) callbacks.a();
			}

			@Override
			public void onLoadFinished(Loader<Object> loader, Object data) {
				callbacks.a(data);
			}

			@Override
			public void onLoaderReset(Loader<Object> loader) {
				// AndroidX resets an activity's loaders before its fragments are detached; the
				// framework does it after, so a reset that would reach a detached fragment is dropped.
				if (ofActivity && callbacks instanceof Fragment && !((Fragment) callbacks).isAdded()) {
					return;
				}
				callbacks.s_();
			}
		};
	}
}
