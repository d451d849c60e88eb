package com.rs.autorun;

/**
 * Close of the advanced-not-enabled screen's help dialog (8) of ActionbarActivity: closes the
 * dialog.
 */
final class AdvancedNotEnabledHelpCloseListener extends DismissListener {
	AdvancedNotEnabledHelpCloseListener(ActionbarActivity activity) {
	}
}
