package com.rs.autorun;

import android.content.DialogInterface;

import com.rs.autorun.receiver.ReceiverFragment;

/**
 * "Yes" of ActionbarActivity's restore-all dialog (6): the receiver list sets all its receivers
 * back to their defaults.
 */
final class RestoreYesListener implements DialogInterface.OnClickListener {
	private final ActionbarActivity activity;

	RestoreYesListener(ActionbarActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		((ReceiverFragment) activity.contentFragment).restoreAllReceivers();
	}
}
