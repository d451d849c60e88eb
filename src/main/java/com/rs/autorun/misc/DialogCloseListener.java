package com.rs.autorun.misc;

import android.content.DialogInterface;

/**
 * Closes the cn mode / system apps warning (dialog 0) of misc.AutorunPreferences.
 */
final class DialogCloseListener implements DialogInterface.OnClickListener {
	DialogCloseListener(AutorunPreferences activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
