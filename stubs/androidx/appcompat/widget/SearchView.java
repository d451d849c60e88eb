// Stand-in for androidx.appcompat.widget.SearchView (SearchView.b close listener, SearchView.c query listener): the framework SearchView.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;

public class SearchView extends android.widget.SearchView {

	/** OnCloseListener: a() is onClose. */
	public interface b {
		boolean a();
	}

	/** OnQueryTextListener: a(text) gets the query text as it changes and when it is submitted. */
	public interface c {
		boolean a(String query);
	}

	// Menus name this class as their actionViewClass; the inflater uses these constructors.
	public SearchView(Context context) {
		super(context);
	}

	public SearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnQueryTextListener(final c listener) {
		super.setOnQueryTextListener(new OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				return listener.a(query);
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				return listener.a(newText);
			}
		});
	}

	public void setOnCloseListener(final b listener) {
		super.setOnCloseListener(listener::a);
	}
}
