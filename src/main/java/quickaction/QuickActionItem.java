package quickaction;

import android.graphics.drawable.Drawable;

/**
 * One entry of a QuickActionMenu: a title with an icon above it.
 */
public class QuickActionItem {
	String title;
	Drawable icon;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}
}
