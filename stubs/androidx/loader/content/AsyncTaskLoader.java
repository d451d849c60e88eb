// Stand-in for androidx.loader.content.AsyncTaskLoader: the framework android.content.AsyncTaskLoader, as a loader the androidx.h.a.a stub takes.
package androidx.loader.content;

import android.content.Context;

public abstract class AsyncTaskLoader<D> extends android.content.AsyncTaskLoader<D> implements androidx.h.b.b<D> {

	public AsyncTaskLoader(Context context) {
		super(context);
	}
}
