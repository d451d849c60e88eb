/*
 * Feeds AutorunActivity's list. A row is inflated only when no recycled view is offered, and its
 * RowHolder is kept in the view's tag so later binds skip the lookups; AutorunActivity does the
 * binding itself.
 */
package com.rs.autorun;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.rs.autorun.apps.model.AppEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of AutorunActivity's list; each row is bound by AutorunActivity.bindRow.
 */
final class AppAdapter extends ArrayAdapter<AppEntry> {
	private final AutorunActivity activity;
	private final LayoutInflater inflater;

	@SuppressWarnings("unchecked")
	AppAdapter(AutorunActivity activity, Context context, ArrayList apps) {
		super(context, R.layout.row, apps);
		this.activity = activity;
		inflater = LayoutInflater.from(context);
	}

	/** Replaces the rows with a newly loaded list. */
	void setApps(List<AppEntry> apps) {
		// With notifying off, clear and addAll refresh the list only once, at
		// notifyDataSetChanged, which also turns notifying back on.
		setNotifyOnChange(false);
		clear();
		addAll(apps);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RowHolder holder;
		if (convertView == null) {
			// Inflated against parent without attaching, since the list view attaches rows itself.
			convertView = inflater.inflate(R.layout.row, parent, false);
			holder = new RowHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (RowHolder) convertView.getTag();
		}
		activity.bindRow(getItem(position), holder);
		return convertView;
	}
}
