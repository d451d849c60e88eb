// Stand-in for androidx.appcompat.app.a, the obfuscated ActionBar: hands on to the framework android.app.ActionBar.
package androidx.appcompat.app;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.SpinnerAdapter;

public final class a {

	/** OnNavigationListener: a(position) is onNavigationItemSelected. */
	public interface b {
		boolean a(int position);
	}

	private final ActionBar bar;

	a(ActionBar bar) {
		this.bar = bar;
	}

	/** setDisplayHomeAsUpEnabled. */
	public void a(boolean showHomeAsUp) {
		bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
	}

	/** setDisplayShowHomeEnabled(true): shows the icon that a(Drawable) sets. */
	public void a() {
		bar.setDisplayShowHomeEnabled(true);
	}

	/** setHomeButtonEnabled(true). */
	public void b() {
		bar.setHomeButtonEnabled(true);
	}

	/** setNavigationMode(NAVIGATION_MODE_LIST). */
	public void c() {
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
	}

	/** getThemedContext. */
	public Context e() {
		return bar.getThemedContext();
	}

	/** setIcon. */
	public void a(Drawable icon) {
		bar.setIcon(icon);
	}

	/** setBackgroundDrawable. */
	public void b(Drawable background) {
		bar.setBackgroundDrawable(background);
	}

	/** setSelectedNavigationItem. */
	public void a(int position) {
		bar.setSelectedNavigationItem(position);
	}

	/** setListNavigationCallbacks. */
	public void a(SpinnerAdapter adapter, final b listener) {
		bar.setListNavigationCallbacks(adapter, (position, id) -> listener.a(position));
	}
}
