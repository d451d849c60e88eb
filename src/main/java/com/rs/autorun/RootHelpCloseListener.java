package com.rs.autorun;

/**
 * Close of the no-root dialog (9) of ActionbarActivity: closes the dialog.
 */
final class RootHelpCloseListener extends DismissListener {
	RootHelpCloseListener(ActionbarActivity activity) {
	}
}
