package com.rs.autorun;

/**
 * "Later" of the external-storage dialog (0) of ActionbarActivity: closes the dialog.
 */
final class ExternalStorageLaterListener extends DismissListener {
	ExternalStorageLaterListener(ActionbarActivity activity) {
	}
}
