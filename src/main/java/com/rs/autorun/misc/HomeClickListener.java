/*
 * Gives the settings screen's homepage link its target: a view intent for the configured homepage
 * URL, which the shared LinkClickListener starts.
 */
package com.rs.autorun.misc;

import android.content.Intent;
import android.net.Uri;

import com.rs.device.AppConfig;

/**
 * "home" of misc.AutorunPreferences: the homepage.
 */
final class HomeClickListener extends LinkClickListener {
	HomeClickListener(AutorunPreferences activity) {
		super(activity);
	}

	@Override
	Intent link() {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.homepageUrl));
	}
}
