package com.rs.autorun;

/**
 * Close of AutorunActivity's details dialog (1): closes the dialog.
 */
final class DetailsCloseListener extends DismissListener {
	DetailsCloseListener(AutorunActivity activity) {
	}
}
