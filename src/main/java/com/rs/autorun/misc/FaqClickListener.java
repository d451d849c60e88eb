/*
 * Gives the settings screen's FAQ link its target: a view intent for the configured FAQ URL, which
 * LinkClickListener starts.
 */
package com.rs.autorun.misc;

import android.content.Intent;
import android.net.Uri;

import com.rs.device.AppConfig;

/**
 * "faq" of misc.AutorunPreferences: the FAQ page.
 */
final class FaqClickListener extends LinkClickListener {
	FaqClickListener(AutorunPreferences activity) {
		super(activity);
	}

	@Override
	Intent link() {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.faqUrl));
	}
}
