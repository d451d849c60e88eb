package com.rs.autorun.autorun;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.rs.autorun.R;

/**
 * Loads AutorunFragment's startup apps off the UI thread behind a progress dialog and then shows
 * them.
 */
final class ReloadAppsTask extends AsyncTask<Void, Void, Void> {
	private final AutorunFragment fragment;

	ReloadAppsTask(AutorunFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected void onPreExecute() {
		fragment.progressDialog = ProgressDialog.show(fragment.getActivity(), null,
				fragment.getString(R.string.dialog_listing_processes), true);
	}

	@Override
	protected Void doInBackground(Void... params) {
		AutorunFragment.loadApps(fragment);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// An empty list after a later load has had its one recheck.
		fragment.listEmptyChecked = fragment.dataLoaded && fragment.startupApps.isEmpty();
		AutorunFragment.markDataLoaded(fragment);
		fragment.appAdapter.setApps(fragment.startupApps);
		if (fragment.progressDialog != null && fragment.progressDialog.isShowing())
			fragment.progressDialog.dismiss();
	}
}
