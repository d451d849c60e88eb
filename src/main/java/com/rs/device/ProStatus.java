package com.rs.device;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.license.check.PackageInspector;

import java.util.Collections;
import java.util.HashMap;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Pro status. The user is pro with the pro app (AppConfig.proPackageName, at least
 * minProVersion, signed like this app) installed, or with a donator code that the server at
 * AppConfig.donationCheckUrl confirmed. Registered handlers get a message when a check ends.
 */
public final class ProStatus {

	/** The pro app is installed but older than AppConfig.minProVersion. */
	public static final class LicenseException extends Exception {
		public LicenseException(final String message) {
			super(message);
		}
	}

	/** What MyApplication stores in AppConfig.proVersionCheck for a new enough pro app. */
	private static final int PRO_VERSION_OK = -255385;

	/** True once the pro app or a donator code was confirmed. */
	public static boolean isDonator;
	/** The installed pro app passed the version and signature check. */
	public static boolean isPaidDonator;
	/** The pro app is installed, so its check has run. */
	public static boolean checkStarted;
	/** The last donator code check has ended. */
	public static boolean onlineChecked;
	public static String donatorName;
	/** When the last check ended, in milliseconds. */
	public static long lastCheckTime;

	private static Context context;
	private static boolean codeConfirmed;
	private static String checkedCode;
	private static final Set<Handler> handlers = Collections.newSetFromMap(new WeakHashMap<Handler, Boolean>());

	/** Keeps the context and checks the pro app. */
	public static void setApplication(final Application application) {
		context = application.getApplicationContext();
		checkProApp();
	}

	public static void addHandler(final Handler handler) {
		synchronized (handlers) {
			handlers.add(handler);
		}
	}

	/** The licence values themselves, not the flags: a valid pro app or a confirmed code. */
	public static boolean isPro() {
		return proAppValid() || codeConfirmed;
	}

	/**
	 * Checks the pro app again and the donator code with the server (in the background). With
	 * useLastAnswer, a code the server already answered is not sent again.
	 *
	 * @throws LicenseException when the installed pro app is too old
	 */
	public static void checkProStatus(final String donatorCode, final boolean useLastAnswer) throws LicenseException {
		checkProApp();
		final String code = donatorCode == null ? "" : donatorCode.trim();
		if (code.length() == 0) {
			checkedCode = code;
			finish(false, null);
		} else if (!(useLastAnswer && code.equals(checkedCode))) {
			checkedCode = code;
			onlineChecked = false;
			new Thread() {
				@Override
				public void run() {
					final HashMap<String, String> params = new HashMap<String, String>();
					params.put("code", code);
					params.put("package", AppConfig.packageName);
					// The server answers "OK:<name>" for a valid code; a failed request gives "".
					final String answer = AppUtils.postForm(AppConfig.donationCheckUrl, params);
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if (code.equals(checkedCode)) {
								final boolean valid = answer.startsWith("OK:");
								finish(valid, valid ? answer.substring(3).trim() : null);
							}
						}
					});
				}
			}.start();
		}
		if (checkStarted && PackageInspector.getVersionCode(AppConfig.proPackageName) < AppConfig.minProVersion) {
			throw new LicenseException("pro app older than version " + AppConfig.minProVersion);
		}
	}

	private static boolean proAppValid() {
		return checkStarted && AppConfig.proVersionCheck == PRO_VERSION_OK
				&& AppConfig.proSignatureHash == AppConfig.appSignatureHash;
	}

	private static void checkProApp() {
		checkStarted = context != null && PackageInspector.getVersionCode(AppConfig.proPackageName) >= 0;
		isPaidDonator = proAppValid();
		isDonator = isPaidDonator || codeConfirmed;
	}

	private static void finish(final boolean confirmed, final String name) {
		codeConfirmed = confirmed;
		donatorName = name;
		onlineChecked = true;
		lastCheckTime = System.currentTimeMillis();
		isDonator = isPaidDonator || codeConfirmed;
		synchronized (handlers) {
			for (final Handler handler : handlers) {
				handler.sendEmptyMessage(0);
			}
		}
	}

	private ProStatus() {
	}
}
