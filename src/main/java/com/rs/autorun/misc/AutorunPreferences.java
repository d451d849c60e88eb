/*
 * Builds a settings screen from an XML resource, attaches click listeners to its link-style
 * entries and reacts to preference changes while the screen is in the foreground. The
 * Config.locked flag decides whether the prevent and cnmode checkboxes get click listeners. The
 * cnmode and enableSystem checkboxes are kept mutually exclusive: checking one unchecks the other,
 * and if both were checked, warning dialog 0 is shown. A change to donator starts a background
 * check with the trimmed text.
 */
package com.rs.autorun.misc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import common.AppChecker;
import common.Config;
import common.ExitBroadcaster;
import com.rs.autorun.R;

public class AutorunPreferences extends PreferenceActivity implements
		OnSharedPreferenceChangeListener {

	CheckBoxPreference cnModeCheckBox;
	CheckBoxPreference preventCheckBox;

	private CheckBoxPreference enableSystemCheckBox;

	private Preference donatePreference;
	private Preference homePreference;
	private Preference faqPreference;
	private Preference otherPreference;
	private Preference betaPreference;

	AutorunPreferences activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = this;
		addPreferencesFromResource(R.xml.autorunpreferences);

		cnModeCheckBox = (CheckBoxPreference) findPreference("cnmodeEnabled");
		preventCheckBox = (CheckBoxPreference) findPreference("prevent");

		enableSystemCheckBox = (CheckBoxPreference) findPreference("enableSystem");

		donatePreference = findPreference("donate");
		homePreference = findPreference("home");
		faqPreference = findPreference("faq");
		otherPreference = findPreference("other");
		betaPreference = findPreference("beta");

		donatePreference
				.setOnPreferenceClickListener(new DonateClickListener(this));
		homePreference
				.setOnPreferenceClickListener(new HomeClickListener(this));
		faqPreference.setOnPreferenceClickListener(new FaqClickListener(this));
		otherPreference
				.setOnPreferenceClickListener(new OtherClickListener(this));

		betaPreference
				.setOnPreferenceClickListener(new BetaClickListener(this));

		// This must run after the findPreference calls above, because the lock helpers use the
		// checkbox fields, which are null until then.
		refreshToggles();

	}

	/**
	 * When unlocked, both checkboxes get fresh click listeners and are unchecked. When locked,
	 * only their listeners are removed, so their checked state is left unchanged.
	 */
	final void refreshToggles() {

		if (!Config.locked) {
			setPreventLocked(false);
			setCnModeLocked(false);
		} else {
			setPreventLocked(true);
			setCnModeLocked(true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Changes are heard only between onResume and onPause, so edits made while the screen is
		// paused do not reach onSharedPreferenceChanged.
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Writes prevent=false to the activity's own private file from getPreferences, and commit
		// writes it synchronously before the activity goes away.
		Editor checkboxEditor = getPreferences(PreferenceActivity.MODE_PRIVATE)
				.edit();
		checkboxEditor.putBoolean("prevent", false);
		checkboxEditor.commit();
	}

	private void setPreventLocked(boolean locked) {

		if (locked) {
			preventCheckBox.setOnPreferenceClickListener(null);
		} else {
			preventCheckBox
					.setOnPreferenceClickListener(new PreventClickListener(
							this));
			preventCheckBox.setChecked(false);
		}
	}

	private void setCnModeLocked(boolean locked) {

		// On unsupported devices the checkbox is disabled whatever the locked flag is, and its
		// listener and checked state are left untouched.
		if (AppChecker.isSupported()) {
			if (locked) {
				cnModeCheckBox.setOnPreferenceClickListener(null);
			} else {
				cnModeCheckBox
						.setOnPreferenceClickListener(new CnModeClickListener(
								this));
				cnModeCheckBox.setChecked(false);
			}
		} else {
			cnModeCheckBox.setEnabled(false);
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {

		if (key.equalsIgnoreCase("donator")) {

			EditTextPreference donatetorPreference = (EditTextPreference) findPreference("donator");

			if (AppChecker.check(getApplicationContext(), false)) {

				String newdonator = donatetorPreference.getText().trim();

				// Input made only of spaces trims to an empty string and starts no task.
				if (!newdonator.equalsIgnoreCase("")) {

					new DonatorCheckTask(this).execute(newdonator);

				}

			}

		}

		if (key.equalsIgnoreCase("cnmodeEnabled")) {

			if (cnModeCheckBox.isChecked()) {
				// Checking cnmode sends the exit broadcast before the other checkbox is cleared.
				new ExitBroadcaster().send("exit", true);

				if (enableSystemCheckBox.isChecked()) {

					showDialog(0);
				}
				// This change fires onSharedPreferenceChanged again for enableSystem, but that
				// branch acts only when enableSystem is checked, so the calls do not loop.
				enableSystemCheckBox.setChecked(false);
			}

		}

		if (key.equalsIgnoreCase("enableSystem")) {

			if (enableSystemCheckBox.isChecked()) {

				if (cnModeCheckBox.isChecked()) {

					showDialog(0);
				}

				// This triggers the cnmodeEnabled branch, which does nothing because cnmode is now
				// unchecked.
				cnModeCheckBox.setChecked(false);

			}

		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		super.onCreateDialog(id);
		Dialog mdialog = null;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {
		case 0:
			builder.setMessage(getString(R.string.dialog_chuck))
					.setCancelable(true)
					.setTitle(getString(R.string.title_warning))
					.setNeutralButton(getString(R.string.btn_close),
							new DialogCloseListener(this));
			mdialog = builder.create();
			break;
		}
		// Any id other than 0 returns null.
		return mdialog;
	}
}
