package com.rs.autorun;

/**
 * Close of the details dialog (3) of ActionbarActivity: closes the dialog.
 */
final class ValidationErrorCloseListener extends DismissListener {
	ValidationErrorCloseListener(ActionbarActivity activity) {
	}
}
