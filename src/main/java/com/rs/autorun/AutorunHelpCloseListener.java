package com.rs.autorun;

/**
 * Close of the startup apps help dialog (2) of ActionbarActivity: closes the dialog.
 */
final class AutorunHelpCloseListener extends DismissListener {
	AutorunHelpCloseListener(ActionbarActivity activity) {
	}
}
