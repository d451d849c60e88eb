package com.rs.autorun.misc;

import android.content.Intent;
import android.net.Uri;

import com.rs.device.AppConfig;

/**
 * "other" of misc.AutorunPreferences: the maker's other apps in the store.
 */
final class OtherClickListener extends LinkClickListener {
	OtherClickListener(AutorunPreferences activity) {
		super(activity);
	}

	@Override
	Intent link() {
		return new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio"));
	}
}
