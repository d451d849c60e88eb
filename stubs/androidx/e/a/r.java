// Stand-in for androidx.e.a.r, the obfuscated androidx ListFragment: a d whose view is or holds a ListView @android:id/list.
package androidx.e.a;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class r extends d {

	/** setListAdapter (called once the view exists) */
	public void a(ListAdapter adapter) {
		b().setAdapter(adapter);
	}

	/** getListView */
	public ListView b() {
		final View root = getView();
		return root instanceof ListView ? (ListView) root : (ListView) root.findViewById(android.R.id.list);
	}
}
