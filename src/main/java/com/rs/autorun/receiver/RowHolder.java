package com.rs.autorun.receiver;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rs.autorun.R;

/**
 * The views of one R.layout.receiverrow that ReceiverFragment.bindRow fills; the row's own
 * background is the accent around the header.
 */
final class RowHolder {
	final View accent;
	final View rowBackground;
	final ImageView icon;
	final TextView name;
	final TextView running;
	final TextView receiverCount;
	final TextView systemLabel;

	RowHolder(View row) {
		accent = row;
		rowBackground = row.findViewById(R.id.rowHeader);
		icon = (ImageView) row.findViewById(R.id.icon);
		name = (TextView) row.findViewById(R.id.rTopLeft);
		running = (TextView) row.findViewById(R.id.rTopRight);
		receiverCount = (TextView) row.findViewById(R.id.rBottomLeft);
		systemLabel = (TextView) row.findViewById(R.id.rBottomRight);
	}
}
