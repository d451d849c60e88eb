package com.rs.autorun.misc;

import android.preference.Preference;

/**
 * Attached to the cn mode box of misc.AutorunPreferences while its feature is locked (no donator):
 * the box stays off and the buy-pro screen opens, as in the newer settings screen.
 */
final class CnModeClickListener implements Preference.OnPreferenceClickListener {
	private final AutorunPreferences activity;

	CnModeClickListener(AutorunPreferences activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		AutorunUtils.openBuyProVersion(activity);
		activity.cnModeCheckBox.setChecked(false);
		return true;
	}
}
