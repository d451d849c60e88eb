package com.license.check;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Stand-in for the licence library's package inspector: reads a package's signature digest, APK
 * digest and version code from the package manager. A package that is missing (or unsigned)
 * gives a value no other package gives.
 */
public final class PackageInspector {
	public static Context context;

	/** SHA-256 over the package's signatures, in hex. */
	public static String getSignatureDigest(final String packageName) {
		try {
			final Signature[] signatures = context.getPackageManager()
					.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
			if (signatures != null && signatures.length > 0) {
				final MessageDigest digest = MessageDigest.getInstance("SHA-256");
				for (final Signature signature : signatures) {
					digest.update(signature.toByteArray());
				}
				return hex(digest.digest());
			}
		} catch (final Exception e) {
			// not installed
		}
		return "unsigned:" + packageName;
	}

	/** SHA-256 of the package's APK file, in hex. */
	public static String getApkDigest(final String packageName) {
		try (InputStream in = new FileInputStream(context.getPackageManager()
				.getApplicationInfo(packageName, 0).sourceDir)) {
			final MessageDigest digest = MessageDigest.getInstance("SHA-256");
			final byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				digest.update(buffer, 0, n);
			}
			return hex(digest.digest());
		} catch (final Exception e) {
			return "no apk:" + packageName;
		}
	}

	/** -1 when the package is not installed. */
	public static int getVersionCode(final String packageName) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (final Exception e) {
			return -1;
		}
	}

	static String hex(final byte[] bytes) {
		final StringBuilder sb = new StringBuilder();
		for (final byte b : bytes) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	private PackageInspector() {
	}
}
