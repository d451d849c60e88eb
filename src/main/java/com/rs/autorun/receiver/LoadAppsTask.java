package com.rs.autorun.receiver;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.rs.autorun.R;

/**
 * Loads ReceiverFragment's apps (those of the chosen filter's intents, or all) off the UI thread
 * behind a progress dialog that the fragment's handler moves, and then shows them.
 */
final class LoadAppsTask extends AsyncTask<Void, Void, Void> {
	private final ReceiverFragment fragment;

	LoadAppsTask(ReceiverFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected void onPreExecute() {
		fragment.progressDialog = new ProgressDialog(fragment.getActivity());
		fragment.progressDialog.setMessage(fragment.getString(R.string.dialog_listing_receivers));
		fragment.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		fragment.progressDialog.show();
	}

	@Override
	protected Void doInBackground(Void... params) {
		fragment.loadReceivers(fragment.filterIntents);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// An empty list after a later load has had its one retry.
		fragment.retryOnEmpty = fragment.loaded && fragment.apps.isEmpty();
		fragment.loaded = true;
		fragment.adapter.setApps(fragment.apps);
		if (fragment.progressDialog.isShowing())
			fragment.progressDialog.dismiss();
	}
}
