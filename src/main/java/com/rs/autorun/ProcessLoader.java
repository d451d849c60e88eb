package com.rs.autorun;

/**
 * Background job of AutorunActivity.loadProcesses: loads the startup apps off the UI thread.
 */
final class ProcessLoader implements Runnable {
	private final AutorunActivity activity;

	ProcessLoader(AutorunActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.getProcesses();
	}
}
