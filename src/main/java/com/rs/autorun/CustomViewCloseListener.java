package com.rs.autorun;

/**
 * Close of the receiver details dialog (5) of ActionbarActivity: closes the dialog.
 */
final class CustomViewCloseListener extends DismissListener {
	CustomViewCloseListener(ActionbarActivity activity) {
	}
}
