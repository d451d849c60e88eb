package com.rs.autorun;

/**
 * Close of the app details dialog (3) of ActionbarActivity: closes the dialog.
 */
final class AppDetailsCloseListener extends DismissListener {
	AppDetailsCloseListener(ActionbarActivity activity) {
	}
}
