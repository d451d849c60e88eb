/*
 * Holds the project's log tag, which AppLog passes on under its TAG name.
 */
package com.rs.common.util;

public final class Constants {
	public static final String LOG_TAG = "Autorun";

	private Constants() {
	}
}
