package com.rs.autorun.misc;

import android.content.Intent;

import common.AppChecker;

/**
 * "donate" of misc.AutorunPreferences: the donate page, as AutorunActivity's donate menu item.
 */
final class DonateClickListener extends LinkClickListener {
	DonateClickListener(AutorunPreferences activity) {
		super(activity);
	}

	@Override
	Intent link() {
		return AppChecker.donateIntent();
	}
}
