package com.rs.autorun.autorun;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rs.autorun.R;

/**
 * The views of one R.layout.row that AutorunFragment.bindAppRow fills.
 */
final class AppViewHolder {
	final View rowView;
	final ImageView iconView;
	final TextView nameView;
	final TextView runningView;
	final TextView stateView;
	final TextView typeView;

	AppViewHolder(View row) {
		rowView = row;
		iconView = (ImageView) row.findViewById(R.id.icon);
		nameView = (TextView) row.findViewById(R.id.rTopLeft);
		runningView = (TextView) row.findViewById(R.id.rTopRight);
		// The state view is the one the toggle animates, found again by this id.
		stateView = (TextView) row.findViewById(R.id.rBottomLeft);
		typeView = (TextView) row.findViewById(R.id.rBottomRight);
	}
}
