package com.rs.autorun.autorun;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.rs.autorun.R;
import com.rs.autorun.apps.model.AppEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * The startup apps of AutorunFragment, one R.layout.row each, bound by AutorunFragment.bindAppRow.
 */
final class AppListAdapter extends ArrayAdapter<AppEntry> {
	private final AutorunFragment fragment;

	AppListAdapter(AutorunFragment fragment, Context context, List<AppEntry> apps) {
		super(context, R.layout.row, apps);
		this.fragment = fragment;
	}

	/** Replaces the rows with the given apps; a copy is taken, as the list may be this adapter's own. */
	void setApps(List<AppEntry> apps) {
		List<AppEntry> copy = new ArrayList<AppEntry>(apps);
		setNotifyOnChange(false);
		clear();
		addAll(copy);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.row, parent, false);
			holder = new AppViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (AppViewHolder) convertView.getTag();
		}
		AutorunFragment.bindAppRow(fragment, getItem(position), holder);
		return convertView;
	}
}
