/*
 * Static helpers for an Android app: posting URL-encoded forms over HTTP, checking connectivity,
 * building an HTML view, toasts and an info dialog, opening store or donation links, reading
 * package, component and app state, and animating views open or shut. Component changes go through
 * RootShell: setComponentEnabled runs each pm prefix as su and reads the state back through
 * isComponentEnabled after each attempt. forceStop sends an am command through RootShell only when
 * root is present. showToast and createInfoDialog both go through showToastForDuration, so the
 * "popups" preference governs their toasts. createInfoDialog reads the public static message
 * strings at call time.
 */
package com.rs.device;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.CharacterStyle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class AppUtils {
	/**
	 * Alternative ways to reach the package manager from a shell. setComponentEnabled tries them
	 * in this order, each as a prefix before the subcommand and the quoted component, until one
	 * gives the requested state.
	 */
	public static final String[] pmCommands = new String[] {
			"pm",
			"LD_LIBRARY_PATH=\"$LD_LIBRARY_PATH:/system/lib\" pm",
			"sh /system/bin/pm",
			"CLASSPATH=/system/framework/pm.jar;app_process /system/bin com.android.commands.pm.Pm",
			"CLASSPATH=/system/framework/pm.jar;/system/bin/app_process /system/bin com.android.commands.pm.Pm"
	};

	/**
	 * forceStop fills this with a package name, so "com.example" gives "am force-stop
	 * com.example".
	 */
	public static String forceStopFormat = "am force-stop %s";

	public static String oldProAppMessage;
	public static String closeButtonLabel;

	public static String noNetworkMessage;
	/**
	 * createInfoDialog reads toastMessage and dialogMessage when it is called: the first as a long
	 * toast, the second as HTML inside the dialog.
	 */
	public static String toastMessage;
	public static String dialogMessage;

	/**
	 * Returns the response body with its line breaks dropped, because lines are appended without
	 * separators. On any failure, including a status other than 200, the error is printed and an
	 * empty string is returned, so an empty result means either an empty body or a failure.
	 */
	public static String postForm(final String url, final HashMap<String, String> params) {
		String response = "";

		try {
			URL urlObj = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();
			// Both the connect and the read time out after 15 seconds; a timeout lands in the
			// catch below and yields an empty string.
			conn.setReadTimeout(15000);
			conn.setConnectTimeout(15000);
			conn.setRequestMethod("POST");
			conn.setDoInput(true);
			conn.setDoOutput(true);
			OutputStream os = conn.getOutputStream();
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
			writer.write(buildQuery(params));
			// The body is written and closed before getResponseCode, which sends the request and
			// waits for the status.
			writer.flush();
			writer.close();
			os.close();
			int resultCode = conn.getResponseCode();

			if (resultCode == HttpURLConnection.HTTP_OK) {
				BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				String line = null;
				while ((line = br.readLine()) != null) {
					response += line;
				}
			} else {
				// Thrown only to reach the shared catch, which prints the status code and leaves
				// response empty.
				throw new Exception(String.valueOf(resultCode));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return response;
	}

	/**
	 * Joins pairs as key=value with & between them, each side URL-encoded as UTF-8, so {"q": "a
	 * b"} gives "q=a+b". Pair order follows HashMap iteration, not insertion, and an empty map
	 * gives an empty string.
	 */
	private static String buildQuery(final HashMap<String, String> params) throws UnsupportedEncodingException {
		StringBuilder result = new StringBuilder();
		boolean first = true;

		for (final Map.Entry<String, String> pair : params.entrySet()) {
			if (first) {
				first = false;
			} else {
				result.append("&");
			}

			result.append(URLEncoder.encode(pair.getKey(), "UTF-8"));
			result.append("=");
			result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
		}

		return result.toString();
	}

	/**
	 * Without ignoreRoaming, any connected active network counts. With it, only Wi-Fi, or a
	 * non-roaming mobile network of UMTS subtype, counts, so other mobile subtypes return false.
	 * No active network gives false either way.
	 */
	public static Boolean isNetworkConnected(final Context context, final Boolean ignoreRoaming) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo == null) {
			return false;
		}
		if (ignoreRoaming) {
			int nType = netInfo.getType();
			int nSubtype = netInfo.getSubtype();
			if (nType == ConnectivityManager.TYPE_WIFI) {
				return netInfo.isConnected();
			} else if (nType == ConnectivityManager.TYPE_MOBILE
					&& nSubtype == TelephonyManager.NETWORK_TYPE_UMTS && !tm.isNetworkRoaming()) {
				return netInfo.isConnected();
			} else {
				return false;
			}
		} else {
			return netInfo.isConnected();
		}
	}

	public static ScrollView createHtmlView(final String html, final Context context) {
		ScrollView result = new ScrollView(context);
		TextView textView = new TextView(context);

		// The spannable buffer together with LinkMovementMethod lets links in the HTML respond to
		// taps. The text colour is set to the current default colour.
		textView.setText(Html.fromHtml(html), TextView.BufferType.SPANNABLE);
		textView.setTextColor(textView.getTextColors().getDefaultColor());
		textView.setMovementMethod(LinkMovementMethod.getInstance());

		// These padding values are in pixels.
		result.setPadding(14, 2, 10, 12);
		result.addView(textView);

		return result;
	}

	public static Dialog createInfoDialog(final Context context, final String buttonLabel) {
		// The toast appears, subject to the popups preference, as soon as the dialog is built
		// rather than when it is shown.
		showToastForDuration(toastMessage, context, Toast.LENGTH_LONG);

		androidx.appcompat.app.b.a builder = new androidx.appcompat.app.b.a(context);
		DialogInterface.OnClickListener onButtonClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				dialog.dismiss();
			}
		};

		// The content is the scrolling HTML view of dialogMessage, and the button's listener only
		// dismisses the dialog.
		builder
				.a(createHtmlView(dialogMessage, context))
				.a(false)
				.c(buttonLabel, onButtonClickListener);

		return builder.a();
	}

	public static void showToast(final CharSequence message, final Context context) {
		showToastForDuration(message, context, Toast.LENGTH_SHORT);
	}

	public static void showToastForDuration(final CharSequence message,	final Context context, final int duration) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Toasts are suppressed only when the popups preference is explicitly false; an unset
        // preference counts as true.
        if (prefs.getBoolean("popups", true)) {
            Toast.makeText(context, message, duration).show();
        }
	}

	public static boolean openPlayStore(final Context context) {
		try {
			// The analytics event is sent before the activity starts, so it is sent even when no
			// app can open the link.
			BaseApplication.getAnalyticsTracker().a(new com.google.android.gms.analytics.e.b()
					.a(AnalyticsConstants.eventCategory)
					.b(AnalyticsConstants.eventAction)
					.c("proAppClicked")
					.a());
			context.startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("https://play.google.com/store/apps/details?id=" + AppConfig.proPackageName)));
			return true;
		} catch (ActivityNotFoundException e) {
			Log.w(AppConfig.logTag, "Couldn't start market", e);
			// Falls back to the donation link when nothing handles the store URL. The result is
			// then false only if that also fails.
			return openDonateLink(context);
		}
	}

	private static boolean openDonateLink(final Context context) {
		try {
			BaseApplication.getAnalyticsTracker().a(new com.google.android.gms.analytics.e.b()
					.a(AnalyticsConstants.eventCategory)
					.b(AnalyticsConstants.eventAction)
					.c("donateLinkClicked")
					.a());
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.donateUrl)));
			return true;
		} catch (ActivityNotFoundException e) {
			Log.w(AppConfig.logTag, "No browser installed", e);
			return false;
		}
	}

	public static void forceEnglishLocale(final Context context) {
		// A copy of the configuration is changed and applied through updateConfiguration. The JVM
		// default locale is also set, so locale-dependent formatting uses English as well.
		Configuration config = new Configuration(context.getResources().getConfiguration());
		config.locale = Locale.ENGLISH;
		Locale.setDefault(Locale.ENGLISH);
		// Define config update
		context.getResources().updateConfiguration(config, null);
	}

	public static boolean isOnExternalStorage(final Context context, final String packageName) {
		boolean result = false;
		PackageManager packageManager = context.getPackageManager();
		try {
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
			// Reads the FLAG_EXTERNAL_STORAGE bit of the installed app; an unknown package gives
			// false.
			if ((applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
				result = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			// Ignore
		}
		return result;
	}

	public static int getVersionCode(final PackageManager packageManager, final String packageName) {
		int result;

		try {
			result = packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(AppConfig.logTag, "Name not found: " + packageName, e);
			// A package that is not installed is logged and yields -1.
			result = -1;
		}

		return result;
	}

	/**
	 * Styles the text between the first two occurrences of search and removes both markers. For
	 * "Tap **here** now" with "**": start = 4 + 2 = 6 and end = 10, so the spans cover "here", and
	 * the result reads "Tap here now" with "here" styled.
	 */
	public static CharSequence applySpanBetween(final CharSequence text, final String search, final CharacterStyle... spans) {
		int searchLen = search.length();
		int start;
		int end;

		SpannableStringBuilder result = new SpannableStringBuilder(text);

		start = result.toString().indexOf(search) + searchLen;
		end = result.toString().indexOf(search, start);

		if (start >= 0 && end >= 0) {
			for (CharacterStyle span : spans) {
				result.setSpan(span, start, end, 0);
			}

			// The closing marker is deleted first so that start still locates the opening marker.
			// Deleting text before the spans shifts them left with the text.
			result.delete(end, end + searchLen);
			result.delete(start - searchLen, start);
		}

		result.toString().indexOf(search);

		return result;
	}

	public static boolean isComponentEnabled(final Context context, final String packageName,
			final String className, final boolean defaultValue) {
		// DEFAULT means the manifest setting applies, which is not read here, so the caller's
		// defaultValue is returned. The -1 from getComponentState also reaches the default branch.
		switch (getComponentState(context, packageName, className)) {
		case PackageManager.COMPONENT_ENABLED_STATE_DEFAULT:
			return defaultValue;
		case PackageManager.COMPONENT_ENABLED_STATE_ENABLED:
			return true;
		case PackageManager.COMPONENT_ENABLED_STATE_DISABLED:
			return false;
		default:
			return defaultValue;
		}
	}

	/**
	 * Returns -1 when the package manager rejects the component, which isComponentEnabled maps to
	 * its defaultValue.
	 */
	private static int getComponentState(final Context context, final String packageName, final String className) {
		try {
			return context.getPackageManager().getComponentEnabledSetting(new ComponentName(packageName, className));
		} catch (IllegalArgumentException e) {
			Log.e(AppConfig.logTag, "Could not get component state for: (pkg)" + packageName + " (rcv)" + className, e);
			return -1;
		}
	}

	public static boolean isAppEnabled(final Context context, final String packageName) {
		try {
			// DEFAULT defers to the enabled flag of the installed ApplicationInfo. Any other
			// state, and either exception, gives true.
			switch (context.getPackageManager().getApplicationEnabledSetting(packageName)) {
			case PackageManager.COMPONENT_ENABLED_STATE_DEFAULT:
				return context.getPackageManager().getApplicationInfo(packageName, 0).enabled;
			case PackageManager.COMPONENT_ENABLED_STATE_ENABLED:
				return true;
			case PackageManager.COMPONENT_ENABLED_STATE_DISABLED:
				return false;
			default:
				return true;
			}
		} catch (IllegalArgumentException e) {
			Log.e(AppConfig.logTag, "Could not get application state for: " + packageName, e);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(AppConfig.logTag, "Could not get application state for: " + packageName, e);
		}
		return true;
	}

	public static boolean setComponentEnabled(final Context context, final String packageName,
			final String className, final boolean enabled) {
		String enableDisable = enabled ? "enable" : "disable";
		RootShell shell = RootShell.getInstance();
		String command;
		boolean result = true;

		// Try each pm invocation until the component reaches the requested state
		for (String prefix : pmCommands) {
			// The prefix is joined into the format string: prefix "pm", enable, package "com.x"
			// and class "com.x.R" give pm enable 'com.x/com.x.R'. Each run is as su and waits up
			// to nine seconds in runCommandForOutput.
			command = String.format(prefix + " %s '%s/%s'", enableDisable, packageName, className);
			shell.runCommandForOutput(command, true);
			// The state is read back with default true, so a component left in its DEFAULT state
			// counts as enabled. The method returns the state seen after the last attempt made.
			result = isComponentEnabled(context, packageName, className, true);
			if (result == enabled) {
				break;
			}
		}

		return result;
	}

	/**
	 * Expand or collapse a view.
	 *
	 * @param view
	 *            the view to expand or collapse
	 * @param expand
	 *            <code>true</code> to expand the view, <code>false</code> to collapse it
	 * @param hideWhenDone
	 *            when collapsing, the view will be hidden once the animation has ended
	 * @param anchorId
	 *            allow the view to be aligned below the view that has this anchorId
	 * @param reanchor
	 *            The view's height should be reset to WRAP_CONTENT
	 * @return the animation that was created
	 */
	public static Animation createSlideAnimation(final View view, final boolean expand,
			final boolean hideWhenDone, final int anchorId, final boolean reanchor) {
		// Measure the view so its full height is known
		try {
			// getDeclaredMethod finds onMeasure only when the view's own runtime class declares
			// it. Otherwise the exception is printed and the height from the view's last measure
			// is used. UNSPECIFIED specs let the view report its full content height.
			Method method = view.getClass().getDeclaredMethod("onMeasure", int.class, int.class);
			method.setAccessible(true);
			method.invoke(view,
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		} catch (Exception e) {
			e.printStackTrace();
		}
		final int measuredHeight = view.getMeasuredHeight();
		if (expand) {
			// Expanding starts from zero height and collapsing from the full height, so the first
			// frame does not jump.
			view.getLayoutParams().height = 0;
		} else {
			view.getLayoutParams().height = measuredHeight;
		}
		// The view is made visible first so that a view that was GONE can be seen growing.
		view.setVisibility(View.VISIBLE);
		Animation slideAnimation = new Animation() {
			@Override
			protected void applyTransformation(final float interpolatedTime, final Transformation t) {
				// For measuredHeight 300 at interpolatedTime 0.25, expanding gives 75 and
				// collapsing gives 225. At 1 they give 300 and 0.
				int newHeight = expand ? (int) (measuredHeight * interpolatedTime)
						: (int) (measuredHeight * (1 - interpolatedTime));
				view.getLayoutParams().height = newHeight;
				view.requestLayout();
				if (interpolatedTime == 1 && !expand) {
					view.setVisibility(View.GONE);
				}
				// hasEnded() turns true only after the last frame, so the last frame is told by its
				// time.
				if (!expand && hideWhenDone) {
					if (interpolatedTime == 1) {
						view.setVisibility(View.GONE);
					}
				}
				// On the last frame, only for RelativeLayout or LinearLayout views, the fixed
				// pixel height is replaced by new RelativeLayout params of full width and wrapped
				// height. The view is placed below anchorId when it is non-zero.
				if (interpolatedTime == 1 && reanchor) {
					if (view instanceof RelativeLayout
							|| view instanceof LinearLayout) {
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						if (anchorId != 0) {
							params.addRule(RelativeLayout.BELOW, anchorId);
						}
						view.setLayoutParams(params);
						view.requestLayout();
					}
				}
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};

		// Runs for 600 ms. The animation is returned unstarted, so the caller must start it on the
		// view.
		slideAnimation.setDuration(600);
		return slideAnimation;
	}

	/**
	 * @return <code>true</code> when the current time in milliseconds is divisible by ten, <code>false</code> otherwise
	 */
	public static boolean isRandomSample() {
		return System.currentTimeMillis() % 10 == 0;
	}

	public static void forceStop(final String packageName) {
		// Does nothing without root. isRooted caches its answer after the first check.
		if (RootShell.isRooted()) {
			RootShell.getInstance().runCommand(String.format(forceStopFormat, packageName));
		}
	}

	public static Boolean getDonorFlag() {
		return AppConfig.donor;
	}
}
