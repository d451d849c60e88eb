package com.rs.autorun;

/**
 * Runs on the UI thread once AutorunActivity.getProcesses has loaded and sorted the list: shows
 * the new rows with the entrance animation and ends the progress dialog.
 */
final class UiUpdater implements Runnable {
	private final AutorunActivity activity;

	UiUpdater(AutorunActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.adapter.setApps(activity.apps);
		activity.getListView().startLayoutAnimation();
		if (activity.progressDialog != null && activity.progressDialog.isShowing())
			activity.progressDialog.dismiss();
	}
}
