/*
 * Creates one AdView on the first attach and reuses it afterwards; attach puts it into a container
 * and shows that container, and detach removes it and hides the container.
 */
package com.rs.device;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;

/**
 * Puts the ad banner (AppConfig.adUnitId) into its container and takes it out again.
 */
public final class AdMobBanner {
	public AdView adView;

	public void attach(final FrameLayout container) {
		if (container == null) {
			return;
		}
		if (adView == null) {
			adView = new AdView(container.getContext(), AppConfig.adUnitId);
		}
		if (adView.getParent() != container) {
			// A view can have only one parent, so its old container releases it first.
			if (adView.getParent() != null) {
				((ViewGroup) adView.getParent()).removeView(adView);
			}
			container.addView(adView);
		}
		container.setVisibility(View.VISIBLE);
	}

	public void detach(final FrameLayout container) {
		if (container == null) {
			return;
		}
		if (adView != null) {
			container.removeView(adView);
		}
		container.setVisibility(View.GONE);
	}
}
