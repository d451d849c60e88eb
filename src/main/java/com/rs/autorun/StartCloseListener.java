package com.rs.autorun;

/**
 * Close of AutorunActivity's start dialog (2): closes the dialog. Whether it shows is the
 * "startDialog" preference, which the dashboard's start dialog sets.
 */
final class StartCloseListener extends DismissListener {
	StartCloseListener(AutorunActivity activity) {
	}
}
