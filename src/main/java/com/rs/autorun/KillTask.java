package com.rs.autorun;

import android.util.Log;

import java.util.TimerTask;

import common.AppInfo;

/**
 * One 5 s cycle of AutorunService's kill timer. The timer ends after the ninth cycle, or after two
 * cycles in a row that killed nothing; unless prevention keeps it for the next screen-on, the
 * service then stops.
 */
final class KillTask extends TimerTask {
	private final AutorunService service;

	KillTask(AutorunService service) {
		this.service = service;
	}

	@Override
	public void run() {
		Log.i(AppInfo.logTag, "======= " + service.killCycle + ". run ========");
		if (service.killCycle++ > 8) {
			Log.i(AppInfo.logTag, "Maximum number of tries reached");
			stop();
		}

		service.killSelected();

		if (service.idleTwice) {
			Log.i(AppInfo.logTag, "No processes killed in last rounds, stopping");
			stop();
		}
	}

	private void stop() {
		service.killTimer.cancel();
		if (!service.prevent)
			service.stopSelf();
	}
}
