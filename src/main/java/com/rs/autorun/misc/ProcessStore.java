package com.rs.autorun.misc;

import android.content.Context;

import com.rs.autorun.db.DbAdapter;

/**
 * The oldest version's store of boot kill marks and self-restarters. They live in the newer
 * version's database (DbAdapter's disabled table and its restart flag), which writes through, so
 * save only makes sure it is open.
 */
public final class ProcessStore {
	private static final ProcessStore instance = new ProcessStore();

	private ProcessStore() {
	}

	public static void setContext(Context context) {
		if (DbAdapter.context == null)
			DbAdapter.context = context.getApplicationContext();
	}

	public static ProcessStore save() {
		DbAdapter.getInstance();
		return instance;
	}

	public static void close() {
		DbAdapter.close();
	}

	/** Flags a marked app that came back after it was killed. */
	public void addSelfRestarter(String processName) {
		DbAdapter.getInstance().setRestart(processName);
	}
}
