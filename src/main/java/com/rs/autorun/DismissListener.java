package com.rs.autorun;

import android.content.DialogInterface;

/**
 * A dialog button that only closes its dialog; ActionbarActivity's close buttons are named
 * subclasses of it.
 */
class DismissListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
