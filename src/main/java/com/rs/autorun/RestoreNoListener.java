package com.rs.autorun;

/**
 * "No" of the restore-all dialog (6) of ActionbarActivity: closes the dialog.
 */
final class RestoreNoListener extends DismissListener {
	RestoreNoListener(ActionbarActivity activity) {
	}
}
