package com.rs.autorun.apps.model;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.rs.autorun.MyApplication;
import com.rs.autorun.R;
import com.rs.autorun.db.DbAdapter;
import com.rs.device.AnalyticsConstants;
import com.rs.device.AppConfig;
import com.rs.device.AppUtils;
import com.rs.device.RootShell;

import java.util.ArrayList;

/**
 * Model class for receivers information.
 */
public final class ReceiverInfo {
	/**
	 * The class name of the receiver.
	 */
	public String className = "";

	/**
	 * The name of the package for the particular receiver.
	 */
	public String packageName;

	/**
	 * Whether the receiver is by default enabled.
	 */
	public boolean enabledDefault;

	/**
	 * Whether the receiver should be enabled or disabled, as stored in the user's database.
	 */
	public boolean enabledSetting;

	/**
	 * Table for listing all Intent names captured by the receiver.
	 */
	public ArrayList<String> intentNames;

	/**
	 * The row index of the database where the receiver is stored.
	 */
	public int rowId;

	/**
	 * The context the receiver was loaded with, usually the activity; used for the state lookup
	 * and the toasts.
	 */
	private final Context context;

	/**
	 * Constructor for retrieving receiver information.
	 *
	 * @param context
	 * Context.
	 *
	 * @param packageName
	 * The name of the package to which the receiver is associated with.
	 *
	 * @param className
	 * The class name of the receiver.
	 *
	 * @param enabledDefault
	 * Whether the receiver is enabled its default value.
	 *
	 * @param enabledSetting
	 * Whether the receiver is enabled as stored in the database.
	 *
	 * @param intentName
	 * The name of the particular intent.
	 *
	 * @param rowId
	 * The database row of the receiver.
	 */
	public ReceiverInfo(final Context context, final String packageName, final String className,
			final boolean enabledDefault, final boolean enabledSetting, final String intentName,
			final int rowId) {
		super();
		this.className = className;
		this.enabledDefault = enabledDefault;
		this.enabledSetting = enabledSetting;
		this.intentNames = new ArrayList<String>();
		// The first intent is stored here. Further ones come through addIntentName, and duplicates
		// are kept.
		this.intentNames.add(intentName);
		this.rowId = rowId;
		this.context = context;
		this.packageName = packageName;

		// log when the current state differs from the stored setting
		final boolean enabled = isEnabled();
		// isEnabled reads context, packageName, className and enabledDefault, so it must run
		// after all four are assigned. The mismatch is logged only in non-release builds.
		if (AppConfig.RELEASE_BUILD == false && enabled != this.enabledSetting) {
			Log.i(AppConfig.LOG_TAG, className + " in package " + packageName
					+ " has difference in enabled setting: enabled (" + enabled
					+ ") enabledDefault(" + this.enabledDefault + ")");
		}
	}

	/**
	 * @return Returns whether a receiver is enabled or not by querying the system for the
	 * component state.
	 */
	public boolean isEnabled() {
		return AppUtils.isComponentEnabled(this.context, this.packageName, this.className, this.enabledDefault);
	}

	/**
	 * Adds an Intent name for the receiver.
	 *
	 * @param intentName
	 * The newly added intent name.
	 */
	public void addIntentName(final String intentName) {
		this.intentNames.add(intentName);
	}

	/**
	 * Enables or disables this receiver.
	 *
	 * @param isEnabled
	 * True to enable, else false.
	 *
	 * @param showToast
	 * If true, then show a Toast message from the result
	 *
	 * @return The result state of the receiver (enabled, or disabled) after the operation.
	 */
	public boolean setEnabled(final Boolean isEnabled, final boolean showToast) {
		// report that the receiver has been changed
		MyApplication.getAnalyticsTracker().send(new HitBuilders.EventBuilder()
				.setCategory(AnalyticsConstants.CATEGORY_RECEIVER)
				.setAction(AnalyticsConstants.ACTION_RECEIVER_CHANGED)
				.setLabel(String.format("%s to %s", this.packageName, isEnabled.toString())).build());
		// The analytics event goes out before any command runs, so it is recorded whether or not
		// the change succeeds.
		boolean result = false;
		// The commands are tried in order until the system reports the requested state. The
		// database write and the toast happen only on success. If none succeeds, the last observed
		// state is returned, or false when pmCommands is empty.
		for (final String command : AppUtils.pmCommands) {
			/* Execute the PackageManager command. */
			final String action = isEnabled ? "enable" : "disable";
			// The command is joined into the format string, so a % inside it would be read as a
			// format specifier. Result shape: command, then "disable 'pkg/cls'".
			final String commandString = String.format(command + " %s '%s/%s'", action,
					escapeSingleQuotes(this.packageName), escapeSingleQuotes(this.className));
			if (AppConfig.RELEASE_BUILD == false) {
				Log.i(AppConfig.LOG_TAG, "Command to execute: " + commandString);
			}

			final String resultStr = RootShell.getInstance().runCommandForOutput(commandString, true);
			if (AppConfig.RELEASE_BUILD == false) {
				Log.i(AppConfig.LOG_TAG, "Command output: " + resultStr);
			}
			result = isEnabled();
			if (result != isEnabled) {
				continue;
			} else {
				DbAdapter.getInstance().setReceiverEnabled(this.rowId, result);
				if (showToast) {
					final String actionstr = result ? this.context.getText(R.string.enabled)
							.toString() : this.context.getText(R.string.disabled).toString();
							final String msg = String.format(this.context.getText(R.string.pop_receiver_status_changed)
									.toString(), this.className, actionstr);
							AppUtils.showToast(msg, this.context);
				}
				return result;
			}
		}

		return result;
	}

	/**
	 * Escapes single quotes so that the value stays one argument inside a single-quoted
	 * shell string.
	 *
	 * @param value
	 * The value to be placed between single quotes.
	 *
	 * @return The escaped value.
	 */
	private static String escapeSingleQuotes(final String value) {
		// For example, a'b becomes a'\''b. Inside quotes this closes the quote, adds an escaped
		// quote and reopens, so the shell sees the literal a'b.
		return value.replace("'", "'\\''");
	}

	/**
	 * @return The list of detailed View objects which are to be shown to user.
	 */
	public ArrayList<View> buildDetailViews(final Context context) {
		final ArrayList<View> result = new ArrayList<View>();
		String captionText = "<u>" + context.getText(R.string.defaultStateOfReceiver) + "</u>:";
		captionText += "<br />" + "<i>" + context.getText(this.enabledDefault ? R.string.enabled : R.string.disabled) + "</i>";
		captionText += "<br /><br />" + "<u>" + context.getText(R.string.listOfIntent) + "</u>:";

		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		/* Create description of default state of the receiver. */
		final TextView titleTextView = (TextView) inflater.inflate(R.layout.receiveritemtext, null);
		titleTextView.setText(Html.fromHtml(captionText));
		result.add(titleTextView);

		// Reused View object for all Intent names, and their descriptions.
		TextView intentTextView;
		// No separator line is drawn above the first intent.
		boolean dontDrawLine = true;
		// N intents give N text views plus N-1 separator lines. With the caption that makes 2N
		// views; 3 intents give 6.
		for (final String intentName : this.intentNames) {
			if (dontDrawLine) {
				dontDrawLine = false;
			} else {
				final View line = new View(context);
				line.setBackgroundColor(Color.parseColor("#A8543D"));
				line.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 1));
				result.add(line);
			}

			intentTextView = (TextView) inflater.inflate(R.layout.receiveritemtext, null);

			intentTextView.setText(Html.fromHtml("<i>" + intentName + "</i>"));

			intentTextView.setSingleLine();
			intentTextView.setSelected(true);
			result.add(intentTextView);
		}
		return result;
	}

	/**
	 * Method which allows to restore the default state of a receiver (i.e. recover from any changes
	 * made by AutoRun).
	 *
	 * @return The resulting enabled state if the receiver had to be restored, false if it already
	 * was in its default state.
	 */
	public boolean restoreDefault() {
		final boolean currentState = isEnabled();
		// true only when the receiver was restored to enabled. false covers both "already default"
		// and "restored to disabled".
		if (currentState != this.enabledDefault) {
			return setEnabled(this.enabledDefault, false);
		}
		return false;
	}
}
