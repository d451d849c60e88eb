package helper;

/**
 * The middle version's configuration value that the newest version's AppConfig has no field for.
 */
public final class AppConfig {
	/** Key of the Flurry stand-in, which sends nothing. */
	private static final String FLURRY_KEY = "00000000000000000000";

	private AppConfig() {
	}

	public static String getFlurryKey() {
		return FLURRY_KEY;
	}
}
