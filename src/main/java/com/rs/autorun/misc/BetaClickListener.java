package com.rs.autorun.misc;

import android.content.Intent;
import android.net.Uri;

import com.rs.device.AppConfig;

/**
 * "beta" of misc.AutorunPreferences: the store's beta testing page of this app.
 */
final class BetaClickListener extends LinkClickListener {
	BetaClickListener(AutorunPreferences activity) {
		super(activity);
	}

	@Override
	Intent link() {
		return new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/apps/testing/" + AppConfig.packageName));
	}
}
