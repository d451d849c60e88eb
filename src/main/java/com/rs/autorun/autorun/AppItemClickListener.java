/*
 * Hands a tapped row's app, with its R.id.rBottomLeft state text, to
 * AutorunFragment.animateToggle.
 */
package com.rs.autorun.autorun;

import android.view.View;
import android.widget.AdapterView;

import com.rs.autorun.R;
import com.rs.autorun.apps.model.AppEntry;

/**
 * A tap on a row toggles the app's boot kill.
 */
final class AppItemClickListener implements AdapterView.OnItemClickListener {
	private final AutorunFragment fragment;

	AppItemClickListener(AutorunFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item comes from the list's own adapter by position, and the text view comes from the
		// tapped row itself.
		fragment.animateToggle((AppEntry) parent.getItemAtPosition(position), view.findViewById(R.id.rBottomLeft));
	}
}
