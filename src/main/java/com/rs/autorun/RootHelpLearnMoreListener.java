/*
 * Starts the intent AppIntents.createStoreIntent builds when the dialog's button is pressed.
 */
package com.rs.autorun;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.util.Log;

import com.rs.device.AppConfig;
import com.rs.device.AppIntents;

/**
 * "Learn more" of ActionbarActivity's no-root dialog (9): opens the help page about root.
 */
final class RootHelpLearnMoreListener implements DialogInterface.OnClickListener {
	private final ActionbarActivity activity;

	RootHelpLearnMoreListener(ActionbarActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// If no activity can handle that intent, the error is logged and nothing opens, rather
		// than the app crashing.
		try {
			activity.startActivity(AppIntents.createStoreIntent());
		} catch (ActivityNotFoundException e) {
			Log.e(AppConfig.logTag, "No browser", e);
		}
	}
}
