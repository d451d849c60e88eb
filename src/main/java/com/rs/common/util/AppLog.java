package com.rs.common.util;

/**
 * The log tag of the middle version's service: the project's log tag.
 */
public final class AppLog {
	public static final String TAG = Constants.LOG_TAG;

	private AppLog() {
	}
}
