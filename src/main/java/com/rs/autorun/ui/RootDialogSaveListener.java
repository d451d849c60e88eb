/*
 * On click, saves "noRootAndModernDialog" as the inverse of the holder's checkbox, reloads
 * AppPreferences so showNoRootDialog matches, then dismisses. dontShowCheckBox must already be
 * set.
 */
package com.rs.autorun.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.rs.autorun.misc.AppPreferences;

public final class RootDialogSaveListener implements DialogInterface.OnClickListener {
	final RootDialogHolder holder;

	public RootDialogSaveListener(RootDialogHolder holder) {
		this.holder = holder;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		SharedPreferences.Editor editor = AppPreferences
				.getInstance(holder.context).prefs.edit();
		editor.putBoolean("noRootAndModernDialog",
				!holder.dontShowCheckBox.isChecked());
		editor.apply();
		// apply writes to disk later, but the shared in-memory preferences already hold the value,
		// so this reload sees it.
		AppPreferences.getInstance(holder.context).loadPreferences(
				holder.context);
		dialog.dismiss();
	}
}
