package common;

import android.widget.LinearLayout;

import helper.AdBannerManager;

/**
 * The oldest version's ad banner: the middle version's AdBannerManager, which also remembers the
 * row it was shown in so that it can be hidden from there.
 */
public final class AdBanner {
	private final AdBannerManager banner = new AdBannerManager();
	private LinearLayout container;

	public void show(final LinearLayout container) {
		this.container = container;
		banner.show(container);
	}

	public void hide() {
		if (container != null)
			banner.hide(container);
	}
}
