package com.a.a;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for a small helper library: one-way digests (hex SHA-1) of the ids that go into the
 * analytics custom dimensions.
 */
public final class e {

	/** Digest of an id. */
	public static String b(final String id) {
		try {
			final StringBuilder sb = new StringBuilder();
			for (final byte x : MessageDigest.getInstance("SHA-1").digest(id.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", x));
			}
			return sb.toString();
		} catch (final NoSuchAlgorithmException ex) {
			throw new IllegalStateException(ex);
		}
	}

	/** Digest of a package name. */
	public static String c(final String packageName) {
		return b(packageName);
	}

	private e() {
	}
}
