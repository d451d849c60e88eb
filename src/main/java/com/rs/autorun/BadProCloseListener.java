package com.rs.autorun;

/**
 * Close of the failed licence dialog (10) of ActionbarActivity: closes the dialog.
 */
final class BadProCloseListener extends DismissListener {
	BadProCloseListener(ActionbarActivity activity) {
	}
}
