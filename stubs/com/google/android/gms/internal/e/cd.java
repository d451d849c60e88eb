package com.google.android.gms.internal.e;

/**
 * Stand-in for an analytics internal: the value of a switched-on flag parameter.
 */
public final class cd {
	public static String a() {
		return "1";
	}

	private cd() {
	}
}
