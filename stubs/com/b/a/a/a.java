package com.b.a.a;

/**
 * Stand-in for the root shell library's "root denied" exception.
 */
public class a extends Exception {
	public a(final String message) {
		super(message);
	}
}
