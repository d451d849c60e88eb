package com.rs.autorun.receiver;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Moves ReceiverFragment's progress dialog on the UI thread: message 3 starts it over with arg1
 * steps, message 1 shows the text in obj and counts one step.
 */
final class UiHandler extends Handler {
	private final ReceiverFragment fragment;

	UiHandler(ReceiverFragment fragment) {
		super(Looper.getMainLooper());
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		if (fragment.progressDialog == null)
			return;
		switch (msg.what) {
			case 3:
				fragment.progressDialog.setProgress(0);
				fragment.progressDialog.setMax(msg.arg1);
				break;
			case 1:
				fragment.progressDialog.setMessage((CharSequence) msg.obj);
				fragment.progressDialog.incrementProgressBy(1);
				break;
		}
	}
}
