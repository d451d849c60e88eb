/*
 * Carries the Context, checkbox and message view for the start dialog. The constructor sets only
 * the Context.
 */
package com.rs.autorun.ui;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.TextView;

public final class StartDialogHolder {
	public final Context context;
	public CheckBox dontShowCheckBox;
	public TextView messageView;

	public StartDialogHolder(Context context) {
		this.context = context;
	}
}
