package com.rs.autorun.receiver;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.rs.autorun.R;

import java.util.ArrayList;
import java.util.List;

import model.AppInfo;

/**
 * The apps with receivers of ReceiverFragment, one R.layout.receiverrow each, bound by
 * ReceiverFragment.bindRow.
 */
final class AppListAdapter extends ArrayAdapter<AppInfo> {
	private final ReceiverFragment fragment;

	AppListAdapter(ReceiverFragment fragment, Context context, List<AppInfo> apps) {
		super(context, R.layout.receiverrow, apps);
		this.fragment = fragment;
	}

	/** Replaces the rows with the given apps; a copy is taken, as the list may be this adapter's own. */
	void setApps(List<AppInfo> apps) {
		List<AppInfo> copy = new ArrayList<AppInfo>(apps);
		setNotifyOnChange(false);
		clear();
		addAll(copy);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RowHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.receiverrow, parent, false);
			holder = new RowHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (RowHolder) convertView.getTag();
		}
		fragment.bindRow(getItem(position), holder);
		return convertView;
	}
}
