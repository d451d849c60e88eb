package com.rs.autorun;

import android.app.Activity;

/**
 * Close of the help dialog of AutorunActivity (0) and of ActionbarActivity (4): closes the dialog.
 */
final class HelpCloseListener extends DismissListener {
	HelpCloseListener(Activity activity) {
	}
}
