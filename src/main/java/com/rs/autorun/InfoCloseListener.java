package com.rs.autorun;

/**
 * Close of the info dialog (1) of ActionbarActivity: closes the dialog.
 */
final class InfoCloseListener extends DismissListener {
	InfoCloseListener(ActionbarActivity activity) {
	}
}
