package common;

import android.content.Context;

import java.util.Map;
import java.util.TreeMap;

/**
 * Error-report helper of the oldest version: holds the application context and the texts of its
 * error dialog (title, message, yes, no, prepmail).
 */
public final class Utils {
	private static Utils instance;
	private Context context;
	private final Map<String, String> strings = new TreeMap<String, String>();

	private Utils() {
	}

	public static synchronized Utils getInstance() {
		if (instance == null)
			instance = new Utils();
		return instance;
	}

	public void init(final Context context) {
		this.context = context.getApplicationContext();
	}

	@SuppressWarnings("unchecked")
	public static void setStrings(final Context context, final TreeMap texts) {
		getInstance().init(context);
		getInstance().strings.putAll(texts);
	}
}
