package com.rs.autorun;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a row of AutorunActivity disables or enables that app, as its context menu's first item
 * does.
 */
final class ItemClickListener implements AdapterView.OnItemClickListener {
	private final AutorunActivity activity;

	ItemClickListener(AutorunActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.disableWithAnimation(activity.adapter.getItem(position), view.findViewById(R.id.pstatus));
	}
}
