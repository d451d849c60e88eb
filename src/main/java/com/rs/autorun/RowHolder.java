package com.rs.autorun;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one row of AutorunActivity's list, in the startup apps row layout (R.layout.row). The
 * status text takes the id R.id.pstatus, under which the context menu looks it up.
 */
final class RowHolder {
	final ImageView iconView;
	final TextView nameView;
	final TextView runningView;
	final TextView statusView;
	final TextView systemView;

	RowHolder(View row) {
		iconView = (ImageView) row.findViewById(R.id.icon);
		nameView = (TextView) row.findViewById(R.id.rTopLeft);
		runningView = (TextView) row.findViewById(R.id.rTopRight);
		systemView = (TextView) row.findViewById(R.id.rBottomRight);
		statusView = (TextView) row.findViewById(R.id.rBottomLeft);
		statusView.setId(R.id.pstatus);
	}
}
