package common;

import android.content.Context;

import com.rs.device.ProStatus;

/**
 * Donation state of the oldest version's screens. The state is ProStatus's, by the same rule as
 * in the rest of the app: a donator counts only when the pro check passes too.
 */
public final class Config {
	/** Nothing turns the donation check off. */
	public static final boolean donorCheckDisabled = false;
	public static boolean isDonor;
	public static String donorName;
	/**
	 * Set with isDonor: misc.AutorunPreferences leaves its prevent and cn mode boxes free only when
	 * this is true, and otherwise clears them and refuses them.
	 */
	public static boolean locked;

	private Config() {
	}

	/** Takes the current state from ProStatus; true for a known donor. */
	public static boolean checkDonor(final Context context) {
		isDonor = ProStatus.isDonator && ProStatus.isPro();
		donorName = ProStatus.donatorName;
		locked = isDonor;
		return isDonor;
	}
}
