/*
 * Carries the Context together with the root dialog's checkbox and message view for the listeners.
 * The constructor sets only the Context.
 */
package com.rs.autorun.ui;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.TextView;

public final class RootDialogHolder {
	public final Context context;
	public CheckBox dontShowCheckBox;
	public TextView messageView;

	public RootDialogHolder(Context context) {
		this.context = context;
	}
}
