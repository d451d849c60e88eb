package common;

import android.content.Context;

import java.util.TreeMap;

/**
 * Error-report helper of the oldest version. Nothing here sends error reports, so the context and
 * the error dialog's texts that the screens hand it are not kept.
 */
public final class Utils {
	private static final Utils instance = new Utils();

	private Utils() {
	}

	public static Utils getInstance() {
		return instance;
	}

	public void init(final Context context) {
	}

	public static void setStrings(final Context context, final TreeMap texts) {
	}
}
