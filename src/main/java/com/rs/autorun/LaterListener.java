package com.rs.autorun;

/**
 * "Later" of AutorunActivity's external-storage dialog (3): closes the dialog.
 */
final class LaterListener extends DismissListener {
	LaterListener(AutorunActivity activity) {
	}
}
