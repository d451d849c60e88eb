package com.rs.autorun;

/**
 * Close of the help dialog (8) of ActionbarActivity: closes the dialog.
 */
final class HelpCloseListenerAlt extends DismissListener {
	HelpCloseListenerAlt(ActionbarActivity activity) {
	}
}
