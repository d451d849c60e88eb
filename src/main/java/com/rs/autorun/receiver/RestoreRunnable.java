package com.rs.autorun.receiver;

import android.widget.Toast;

import com.rs.autorun.R;

import helper.UiHelper;
import model.AppInfo;

/**
 * Sets every receiver of the listed apps back to its default, off the UI thread; the fragment's
 * handler moves the progress dialog per app. At the end the dialog closes, a toast tells how many
 * receivers changed and the list is loaded afresh.
 */
final class RestoreRunnable implements Runnable {
	private final ReceiverFragment fragment;

	RestoreRunnable(ReceiverFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.handler.sendMessage(fragment.handler.obtainMessage(3, fragment.apps.size(), 0));
		int restored = 0;
		for (Object app : fragment.apps) {
			restored += ((AppInfo) app).restoreReceivers(fragment.mContext, false);
			fragment.handler.sendMessage(fragment.handler.obtainMessage(1, ((AppInfo) app).label));
		}
		final String message = String.format(fragment.mContext.getString(R.string.pop_n_receivers_restored), restored);
		fragment.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				fragment.progressDialog.dismiss();
				UiHelper.showToast(message, Toast.LENGTH_LONG, fragment.mContext);
				fragment.loadApps(true);
			}
		});
	}
}
