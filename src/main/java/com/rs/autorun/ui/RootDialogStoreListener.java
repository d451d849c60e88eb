/*
 * On click, starts the activity from AppIntents.createStoreIntent using the holder's Context. This
 * listener does not dismiss the dialog.
 */
package com.rs.autorun.ui;

import android.content.DialogInterface;

import com.rs.device.AppIntents;

public final class RootDialogStoreListener implements DialogInterface.OnClickListener {
	final RootDialogHolder holder;

	public RootDialogStoreListener(RootDialogHolder holder) {
		this.holder = holder;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		holder.context.startActivity(AppIntents.createStoreIntent());
	}
}
