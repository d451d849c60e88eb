/*
 * On click, saves "startDialog" as the inverse of the given checkbox, so a ticked box makes
 * showStartDialog false after the reload, then dismisses.
 */
package com.rs.autorun.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.CheckBox;

import com.rs.autorun.misc.AppPreferences;

public final class StartDialogSaveListener implements DialogInterface.OnClickListener {
	final StartDialogHolder holder;
	/**
	 * This box, not holder.dontShowCheckBox, is the one read when saving.
	 */
	final CheckBox box;

	public StartDialogSaveListener(StartDialogHolder holder, CheckBox checkBox) {
		this.holder = holder;
		this.box = checkBox;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		SharedPreferences.Editor editor = AppPreferences
				.getInstance(holder.context).prefs.edit();
		editor.putBoolean("startDialog", !box.isChecked());
		editor.apply();
		AppPreferences.getInstance(holder.context).loadPreferences(
				holder.context);
		dialog.dismiss();
	}
}
