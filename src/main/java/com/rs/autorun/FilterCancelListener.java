package com.rs.autorun;

import android.content.DialogInterface;

/**
 * Back in ActionbarActivity's filter dialog (7): the list keeps its filter.
 */
final class FilterCancelListener implements DialogInterface.OnCancelListener {
	FilterCancelListener(ActionbarActivity activity) {
	}

	@Override
	public void onCancel(DialogInterface dialog) {
	}
}
