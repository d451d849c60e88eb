package helper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.rs.device.AppConfig;

/**
 * ActionbarActivity's ad banner: the AdMob banner (AppConfig.adUnitId) put into the banner row and
 * taken out again, as AdMobBanner does for the newest screens' FrameLayout.
 */
public final class AdBannerManager {

	/** The banner under the name of the destroy call that ActionbarActivity makes. */
	public static final class Banner extends AdView {
		Banner(Context context) {
			super(context, AppConfig.adUnitId);
		}

		public void destroy() {
			c();
		}
	}

	private Banner adView;

	public Banner getAdView() {
		return adView;
	}

	public void show(LinearLayout container) {
		if (adView == null)
			adView = new Banner(container.getContext());
		if (adView.getParent() != container) {
			if (adView.getParent() != null)
				((ViewGroup) adView.getParent()).removeView(adView);
			container.addView(adView);
		}
		container.setVisibility(View.VISIBLE);
	}

	public void hide(LinearLayout container) {
		if (adView != null)
			container.removeView(adView);
		container.setVisibility(View.GONE);
	}
}
