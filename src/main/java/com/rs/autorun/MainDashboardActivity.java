/*
 * Main dashboard activity. onCreate counts the start, checks pro status, and queues numbered
 * dialogs for storage, tips, busybox, update and app-list warnings. It also detects root to choose
 * rootMode, shows the no-root and EULA dialogs directly, grants log reading on rooted devices,
 * sends analytics dimensions, may open a startup screen, and places two ApplicationFragments whose
 * order and flags follow rootMode. onCreateDialog builds each numbered dialog when showDialog
 * first asks for it. onStart keeps the periodic alarm and autorun service in step with the
 * preventEnabled preference. updateAppMode sets appMode and reports a conversion event when the
 * stored mode changes; DashboardHandler calls it again whenever ProStatus posts a message.
 */
package com.rs.autorun;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.b;
import androidx.appcompat.app.c;
import androidx.e.a.n;

import com.google.android.gms.analytics.e;
import com.google.android.gms.internal.e.cd;
import com.rs.autorun.misc.AppPreferences;
import com.rs.autorun.misc.AutorunUtils;
import com.rs.autorun.ui.ApplicationFragment;
import com.rs.autorun.ui.RootDialogHolder;
import com.rs.autorun.ui.RootDialogSaveListener;
import com.rs.autorun.ui.RootDialogStoreListener;
import com.rs.autorun.ui.StartDialogHolder;
import com.rs.autorun.ui.StartDialogSaveListener;
import com.rs.device.AppConfig;
import com.rs.device.AppIntents;
import com.rs.device.AppUtils;
import com.rs.device.DeviceCapabilities;
import com.rs.device.ProStatus;

import java.lang.ref.WeakReference;

/**
 * Main activity of the application, that is visible for the user
 */
public class MainDashboardActivity extends c {

	/**
	 * These are static, so they can be read without the activity instance. Each onCreate
	 * overwrites them from the current display.
	 */
	public static int screenWidth;
	public static int screenHeight;
	public static int displayMode;

	/**
	 * Created along with the activity and registered with ProStatus in onCreate; it reaches the
	 * activity only through a weak reference.
	 */
	private final DashboardHandler handler = new DashboardHandler(this);

	/**
	 * Starts at 1 and is overwritten by updateAppMode, which runs before analytics dimension 2 is
	 * sent.
	 */
	int appMode = 1;

	private ApplicationFragment autorunFragment;
	private ApplicationFragment receiverFragment;
	/**
	 * Boxed values are assigned in onCreate before `if (rooted)` unboxes them; reading them
	 * earlier would fail on null.
	 */
	private Boolean rooted;
	private Boolean busyboxInstalled;
	private boolean sdkTooOld;
	/**
	 * Defaults to 0 and becomes 1 only on a rooted device, so every unrooted device ends with 0
	 * whether or not sdkTooOld is true.
	 */
	private int rootMode;
	private Context context;

	// ------------------------------------------------------------------------
	// OVERRIDDEN METHODS
	// ------------------------------------------------------------------------

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// Window features must be requested before content is added, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);

		context = this;

		// Get app usage counter
		final AppPreferences appPreferences = AppPreferences
				.getInstance(this);
		// The in-memory counter is incremented and then stored under "appStartups"; apply() writes
		// to disk asynchronously.
		appPreferences.startupCount++;
		final SharedPreferences.Editor prefsEditor = appPreferences.prefs
				.edit();
		prefsEditor.putInt("appStartups",
                appPreferences.startupCount);
		prefsEditor.apply();

		// Handle forcing english
		if (AppPreferences.getInstance(context).forceEnglish) {
			// Applied before setContentView, so the layout is inflated after the locale has been
			// switched.
			AppUtils.forceEnglishLocale(context);
		}

		// Set content view
		setContentView(R.layout.act_dashboard);

		// Add handler to get notified about pro state changes
		ProStatus.addHandler(handler);
		// The handler is registered first, so a later status change still triggers updateAppMode.
		// checkProStatus throws when the installed pro app is too old, which leads to dialog 6.
		try {
			// The preference value is passed in each time; a status change reported later arrives
			// through the handler as a message.
			ProStatus.checkProStatus(AppPreferences.getInstance(context).donatorStatus, true);
		} catch (final ProStatus.LicenseException e) {
			// Not pro --> ads / adfree
			showDialog(6);
		}

		// Update mode for analytics
		updateAppMode();

		// Handle forcing english again
		if (AppPreferences.getInstance(context).forceEnglish) {
			AppUtils.forceEnglishLocale(context);
		}

		// Show warning if running on external storage
		if (AppUtils
				.isOnExternalStorage(context, context.getPackageName())) {
			Log.i(AppConfig.TAG, "app on external storage");
			// showDialog asks onCreateDialog for id 0 the first time and reuses that dialog
			// afterwards. Dialog 5 below is the same check made for the ".pro" package.
			showDialog(0);
		}
		if (AppUtils.isOnExternalStorage(context, context
				.getPackageName() + ".pro")) {
			Log.i(AppConfig.TAG, "pro app on external storage");
			showDialog(5);
		}

		// Show helpful tips for app to the user
		if (AppPreferences.getInstance(context).showStartDialog) {
			// Whether dialog 1 comes back depends on showStartDialog, which
			// StartDialogSaveListener receives along with the checkbox.
			showDialog(1);
		}

		// Warning about app list access
		if (!AppPreferences.getInstance(context).appListWarningAccepted) {
			// Until this warning is accepted, the startup-screen launch further down is skipped.
			showDialog(7);
		}

		// Get some important heigths and widths
		final Display display = ((WindowManager) context.getSystemService(
				Context.WINDOW_SERVICE)).getDefaultDisplay();
		// Raw pixel size of the default display, stored in the static fields.
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		// Get the display mode
		final Display windowDisplay = getWindowManager().getDefaultDisplay();
		// For example, a 720 x 1280 window gives ORIENTATION_PORTRAIT, 1280 x 720 gives
		// ORIENTATION_LANDSCAPE, and equal sides give ORIENTATION_SQUARE.
		if (windowDisplay.getWidth() == windowDisplay.getHeight()) {
			displayMode = Configuration.ORIENTATION_SQUARE;
		} else {
			displayMode = windowDisplay.getWidth() < windowDisplay.getHeight() ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
		}

		// Check basic capabilities
		rooted = DeviceCapabilities.isRooted();
		// Checked on every creation; rootMode and the busybox warning below depend on these
		// results.
		busyboxInstalled = DeviceCapabilities.isBusyBoxInstalled();
		// True on API levels below FROYO (API 8).
		sdkTooOld = Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO;

		// Define current root mode
		if (rooted) {
			rootMode = 1;

			// Handle busybox not installed
			if (!busyboxInstalled) {
				// Busybox is only checked for on rooted devices; dialog 2 offers to open the
				// busybox page.
				showDialog(2);
			}
		} else if (sdkTooOld) {
			rootMode = 0;
		}

		// Show hint for non-rooted devices
		if (!rooted && AppPreferences.getInstance(context).showNoRootDialog) {

			// Built and shown directly, not through showDialog, so it appears on every creation
			// while showNoRootDialog remains true. Its two listeners share the holder, which
			// carries the message view and the don't-show checkbox.
			final String dialogMsg = this
					.getString(R.string.dialog_no_root_and_modern);

			// Create the dialog
			final RootDialogHolder dialogHolder = new RootDialogHolder(context);
			// The builder, inflater and listeners all use the holder's context, so the dialog and
			// its listeners work with one context.
			final b.a builder = new b.a(dialogHolder.context);
			final LayoutInflater inflater = (LayoutInflater) dialogHolder.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View layout = inflater.inflate(
					R.layout.dlg_norootandmodern, null);

			dialogHolder.messageView = (TextView) layout
					.findViewById(R.id.dialog_content);
			dialogHolder.messageView.setText(Html.fromHtml(dialogMsg),
					TextView.BufferType.SPANNABLE);

			dialogHolder.messageView
					.setTextColor(dialogHolder.messageView
							.getTextColors().getDefaultColor());
			dialogHolder.messageView
					.setMovementMethod(LinkMovementMethod.getInstance());
			// The checkbox is stored in the holder so that RootDialogSaveListener can read its
			// state when the dialog is closed.
			dialogHolder.dontShowCheckBox = (CheckBox) layout
					.findViewById(R.id.dialog_checkbox_show_again);

			dialogHolder.dontShowCheckBox
					.setTextColor(dialogHolder.messageView
							.getTextColors().getDefaultColor());

			builder.a(layout);
			builder.b(
					dialogHolder.context.getString(R.string.btn_close),
					new RootDialogSaveListener(dialogHolder));
			builder.a(
					dialogHolder.context.getString(R.string.btn_learnmore),
					new RootDialogStoreListener(dialogHolder));

			builder.a(true);

			final b alert = builder.a();
			alert.show();
		}

		// Show eula if not yet done
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// The EULA flag lives in the default SharedPreferences under "eula_accepted"; until it is
		// true, the dialog is built on every creation.
		final boolean accepted = prefs.getBoolean(
				"eula_accepted", false);
		if (!accepted) {
			final b.a builder = new b.a(this);
			builder.a.c = R.drawable.icon;
			builder.a.f = builder.a.a.getText(R.string.eula_title);
			builder.a.h = builder.a.a.getText(R.string.eula);
			// Accepting stores the flag before dismissing, so the EULA is not shown again on the
			// next start.
			final DialogInterface.OnClickListener acceptListener =
					new DialogInterface.OnClickListener() {
						@Override
						public final void onClick(
								final DialogInterface dialog,
								final int which) {
							final SharedPreferences
									.Editor edit = prefs
									.edit();
							edit.putBoolean(
									"eula_accepted",
									true).apply();

							dialog.dismiss();
						}
					};
			builder.a.i = builder.a.a.getText(R.string.accept);
			builder.a.k = acceptListener;
			// Rejecting cancels the dialog instead of dismissing it, so the cancel listener below
			// finishes the activity.
			final DialogInterface.OnClickListener rejectListener =
					new DialogInterface.OnClickListener() {
						@Override
						public final void onClick(
								final DialogInterface dialog,
								final int which) {
							// Close dialog and let
							// OnCancel close parent!
							dialog.cancel();
						}
					};
			builder.a.l = builder.a.a.getText(R.string.reject);
			builder.a.n = rejectListener;
			// Any cancel of the EULA dialog ends the activity, not only a tap on reject.
			builder.a(new DialogInterface.OnCancelListener() {
								@Override
								public final void onCancel(
										final DialogInterface dialog) {
									finish();
								}
							}).b();
		}

		// Grant permission to read logs on Jelly Bean and above
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
				!AppPreferences.getInstance(context).readLogsGranted
				&& DeviceCapabilities.isRooted()) {

			// Requires API 16 or higher, no earlier grant recorded, and a second root check. The
			// flag is saved without checking the outcome, so the grant is not attempted on later
			// starts.
			DeviceCapabilities.grantReadLogsPermission(AppConfig.READ_LOGS_PERMISSION);
			final SharedPreferences.Editor edit = AppPreferences
					.getInstance(this).prefs.edit();
			edit.putBoolean("readLogsGranted", true);
			edit.apply();
		}

		// Handle app was updated
		try {
			// versionCode of the running package, compared with the stored lastVersion.
			final int currentVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0)
					.versionCode;
			final int lastUserVersion = AppPreferences.getInstance(context).lastVersion;

			// -1 means no version was stored: the current one is saved without a dialog. Only an
			// upgrade shows dialog 4, e.g. stored 40 and current 42: 42 is saved first, so the
			// dialog appears once.
			if (lastUserVersion < currentVersionCode) {
				final SharedPreferences.Editor edit = AppPreferences.getInstance(context).prefs
						.edit();
				edit.putInt("lastVersion", currentVersionCode);
				edit.apply();

				// Update recorded
				if (lastUserVersion != -1)
					showDialog(4);
			}

		} catch (PackageManager.NameNotFoundException ex) {
			// The update check is skipped if the package's own info cannot be read; creation
			// carries on.
			Log.e(AppConfig.TAG, "Couldn't get application version", ex);
		}

		// Analytics
		MyApplication.getAnalyticsTracker().a("useSecure", cd.a());

		// Custom dimension 3: App Id
		MyApplication.getAnalyticsTracker().a(new e.a()
				.a(3, com.a.a.e.b(AppConfig.APP_ID)).a());

		// Custom dimension 4: Package Name
		MyApplication.getAnalyticsTracker().a(new e.a()
				.a(4, com.a.a.e.c(getPackageName())).a());

		// Custom dimension 2: App Mode
		MyApplication.getAnalyticsTracker().a(
				new e.a().a(
						2,
						appMode == 2 ? "pro_key"
								: appMode == 4 ? "paypal"
										: "none").a());

		// Open the configured startup screen
		if (AppPreferences.getInstance(context).appListWarningAccepted) {

			// Only runs when the app-list warning was accepted earlier. startupMode "2" opens
			// MyActionbarActivity with type 1, "3" opens it with type 0, and any other value keeps
			// the dashboard.
			if (AppPreferences.getInstance(context).startupMode
					.equals("2")) {
				startActivity(new Intent(context,
						MyActionbarActivity.class).putExtra("type",
						1));
			}

			else if (AppPreferences.getInstance(context).startupMode
					.equals("3")) {
				startActivity(new Intent(context,
						MyActionbarActivity.class).putExtra("type",
						0));
			}
		}

		// Init fragments
		final n transaction = e()
				.a();
		// Trace: on a rooted device, autorunFragment gets (0, false, false) and receiverFragment
		// gets (1, true, true), with the receiver fragment placed in firstFragment. On an unrooted
		// device the flags swap, autorun gets (0, true, true), and it goes first.
		final boolean rootActive = rootMode == 1;
		autorunFragment = new ApplicationFragment(0,
				!rootActive, rootMode == 0);
		receiverFragment = new ApplicationFragment(1,
				rootActive, rootActive);
        // rootActive decides which fragment goes with R.id.firstFragment and which with
        // R.id.secondFragment, under the tags "receiver" and "autorun".
        if (rootActive) {
			transaction.b(R.id.firstFragment, receiverFragment,
					"receiver");
			transaction
					.b(R.id.secondFragment, autorunFragment,
							"autorun");
		} else {
			transaction
					.b(R.id.firstFragment, autorunFragment,
							"autorun");
			transaction.b(R.id.secondFragment,
					receiverFragment, "receiver");
        }
        // Both fragments are added in this one transaction, in place of those that a recreation
        // restored.
        transaction.c();
    }

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onStart()
	 */
	@Override
	public void onStart() {
		// This runs on each return to the foreground, so the alarm and the service follow the
		// current preferences rather than the values at creation.
		super.onStart();

		if (!AppConfig.DEBUG)
			Log.i(AppConfig.TAG, "MainActivity onStart");

		// Handle service
		if (AppPreferences.getInstance(context).preventEnabled) {

			// Verify service to be enabled!
			AutorunUtils.startPeriodicAlarm(context);
			// Inside this branch "prevent" is always true; "chuck" and "system" carry the
			// cnModeEnabled and systemEnabled preferences.
			final Bundle extras = new Bundle();
			extras.putBoolean("prevent",
					AppPreferences.getInstance(context).preventEnabled);
			extras.putBoolean("chuck",
					AppPreferences.getInstance(context).cnModeEnabled);
			extras.putBoolean("system",
					AppPreferences.getInstance(context).systemEnabled);
			AutorunUtils.startAutorunService(context, extras);
		} else {

			// Stop the veto service
			AutorunUtils.stopPeriodicAlarm(context);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (!AppConfig.DEBUG)
			Log.i(AppConfig.TAG, "MainActivity onResume");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (!AppConfig.DEBUG)
			Log.i(AppConfig.TAG, "MainActivity onPause");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onStop()
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (!AppConfig.DEBUG)
			Log.i(AppConfig.TAG, "MainActivity onStop");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy() {

		// Clean up
		super.onDestroy();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		// Each branch fills result; ids without a case, such as 3, fall to default and return
		// null.
		super.onCreateDialog(id);
		Dialog result = null;
		final b.a builder = new b.a(
				this);

		switch (id) {

			// Warning for app on sd card!!!
			case 0:
				// Not cancelable. Its button opens the system settings for this app's own package
				// and finishes the dashboard; any exception while doing so is only logged.
				builder.b(this.getString(R.string.dialog_external))
						.a(false)
						.c(this.getString(R.string.btn_moveit),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											final DialogInterface dialog,
											final int which) {
										try {

											// Start move to sd card dialog
                                            final Intent intent = AppIntents.createAppSettingsIntent(context.getPackageName());
                                            startActivity(intent);

                                            finish();
                                        } catch (final Exception e) {
                                            Log.e(AppConfig.TAG, "Error while handling " +
                                                    "action", e);
                                        }
                                    }
                                });

                result = builder.a();
                break;

            // Start dialog
            case 1:
                // The welcome text comes from AutorunUtils.welcomeHelpHtml and is rendered as
                // HTML, with LinkMovementMethod making its links clickable.
                final StartDialogHolder startHolder = new StartDialogHolder(context);
                final String startMsg = AutorunUtils.welcomeHelpHtml;
                final b.a startBuilder = new b.a(startHolder.context);
                final View startLayout = ((LayoutInflater) startHolder.context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.dlg_start, null);

                startHolder.messageView = (TextView) startLayout
                        .findViewById(R.id.dialog_content);
                startHolder.messageView.setText(Html.fromHtml(startMsg),
                        TextView.BufferType.SPANNABLE);
                startHolder.messageView
                        .setTextColor(startHolder.messageView
                                .getTextColors().getDefaultColor());
                startHolder.messageView
                        .setMovementMethod(LinkMovementMethod.getInstance());
                startHolder.dontShowCheckBox = (CheckBox) startLayout
                        .findViewById(R.id.dialog_checkbox_show_again);
                startHolder.dontShowCheckBox
                        .setTextColor(startHolder.messageView
                                .getTextColors().getDefaultColor());

                startBuilder.a(startLayout);
                startBuilder.c(startHolder.context.getString(R.string.btn_close),
                        new StartDialogSaveListener(startHolder, startHolder.dontShowCheckBox));
                startBuilder.a(false);

                result = startBuilder.a();
                break;

            // Warning if no busybox found
            case 2:
                // Cancelable. One button dismisses the dialog and the other opens the busybox page
                // while leaving the dialog in place.
                builder.b(
                        this.getString(R.string.dialog_no_busybox_but_rooted))
                        .a(true)
                        .b(
                                this.getString(R.string.btn_later),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            final DialogInterface dialog,
                                            final int which) {
                                        dialog.dismiss();
                                    }
                                })
                        .a(
                                this.getString(R.string.btn_installnow),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            final DialogInterface dialog,
                                            final int which) {
                                        DeviceCapabilities
                                                .openBusyBoxPage(
                                                        context);
                                    }
                                });

                result = builder.a();
                break;

            // Update recorded view
            case 4:
                // Shown after an upgrade is detected in onCreate; the body is an HTML view built
                // from AutorunUtils.receiverHelpHtml.
                builder.a(AppUtils.createHtmlView(
                        AutorunUtils.receiverHelpHtml, this))
                        .a(this
                                .getString(R.string.dialog_title_arm_was_updated))
                        .a(false)
                        .c(getString(R.string.btn_close),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            final DialogInterface dialog,
                                            final int which) {
                                        dialog.dismiss();
                                    }
                                });

                result = builder.a();
                break;

            // Warning for pro app on sd card!
            case 5:
                // Same as dialog 0, except the settings intent targets the package name plus
                // ".pro".
                builder.b(this.getString(R.string.dialog_external))
                        .a(false)
                        .c(this.getString(R.string.btn_moveit),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            final DialogInterface dialog,
                                            final int which) {
                                        try {

                                        // Start move to sd card dialog
                                            final Intent intent = AppIntents.createAppSettingsIntent(
                                                    context
									.getPackageName() +
                                        //PRO!!!
									".pro");
							startActivity(intent);

							finish();
						} catch (final Exception e) {
							Log.e(AppConfig.TAG,
									"Error while handling action", e);
						}
					}
				});

                result = builder.a();
                break;

            // Update pro app hint
            case 6:
                // The message is the "update the PRO app" text MyApplication puts in AppUtils.oldProAppMessage.
                builder.b(AppUtils.oldProAppMessage)
                        .a(true)
                        .a(getString(R.string.btn_update),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            final DialogInterface dialog,
                                            final int which) {

                                        // Open google play
                                        AppUtils.openPlayStore(context);
                                    }
                                })
                        .b(getString(R.string.btn_later),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            final DialogInterface dialog,
                                            final int which) {
                                        dialog.dismiss();
                                    }
                                });

                result = builder.a();
                break;

            // App list warning
            case 7:
                // Not cancelable, so the user must pick a button. Reject dismisses the dialog and
                // finishes the activity; accept stores applistWarningAccepted and reloads
                // AppPreferences so later reads see it.
                builder.b(getString(R.string.dialog_applist_warning))
                        .a(false)
                        .b(getString(R.string.reject),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            final DialogInterface dialog,
                                            final int which) {
                                        dialog.dismiss();

                                        finish();
                                    }
                                })
                        .a(getString(R.string.accept),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            final DialogInterface dialog,
                                            final int which) {
                                        // Save the answer
                                        final SharedPreferences.Editor edit = AppPreferences
                                                .getInstance(context).prefs
									.edit();
							// The startup-screen check in onCreate has already run by now, so an
							// accepted warning only takes effect on the next creation.
							edit.putBoolean(
									"applistWarningAccepted",
									true);
							edit.apply();

							// Reload prefs
							AppPreferences.getInstance(context)
									.loadPreferences(context);

							dialog.dismiss();
                                    }
                                });

                result = builder.a();
                break;

            default:
                break;
        }

		return result;
	}

	// ------------------------------------------------------------------------
	// BUSINESS METHODS
	// ------------------------------------------------------------------------

	protected final void updateAppMode() {

		// 2 if it was purchased, 4 if it was paypal, 1 otherwise
		final long seed = AppConfig.SEED_B;
		// Mode 2 is chosen when the SEED_A/SEED_B/SEED_C expression equals zero, otherwise mode 4
		// when SEED_D equals 380461 minus ProStatus.lastCheckTime, otherwise mode 1.
		final int mode = 0L == seed * (714179L + seed) + AppConfig.SEED_A
				+ AppConfig.SEED_C - 242907535440L ? 2
				: AppConfig.SEED_D == 380461L - ProStatus.lastCheckTime ? 4
						: 1;
		appMode = mode;

        // Send what app mode we are
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// The stored mode defaults to -1, so the first run always counts as a change. For example,
		// stored 1 and computed 2 writes 2 and sends "playstore"; a repeat call with 2 sends
		// nothing.
		if (prefs.getInt("app_old_mode_pref", -1) != mode) {
			prefs.edit().putInt("app_old_mode_pref", mode).apply();

			// Send event for first switch to ads
			if (mode == 1) {
				// Each branch sends a "conversion"/"mode" event whose label names the new mode.
				MyApplication.getAnalyticsTracker().a(
								new e.b().a("conversion")
										.b("mode").c("ads").a());
			}

			// Send event for first switch to adfree
			else if (mode == 3) {
				MyApplication.getAnalyticsTracker().a(
								new e.b().a("conversion")
										.b("mode").c("adfree").a());
			}

			// Send event for first switch to purchase
			else if (mode == 2) {
				MyApplication.getAnalyticsTracker().a(
								new e.b().a("conversion")
										.b("mode").c("playstore").a());
			}

			// Send event for first switch to paypal
			else if (mode == 4) {
				MyApplication.getAnalyticsTracker().a(
								new e.b().a("conversion")
										.b("mode").c("custom").a());
			}

			// Unknown mode??!!
			else {
				MyApplication.getAnalyticsTracker().a(
								new e.b().a("conversion")
										.b("mode").c("unknown").a());
			}
		}
	}

	/**
	 * A handler for asynchronous messages
	 */
	static final class DashboardHandler extends Handler {
		/**
		 * The weak reference keeps a pending message from holding a destroyed activity in memory.
		 */
		private final WeakReference<MainDashboardActivity> activityRef;

		/**
		 * Constructor
		 * 
		 * @param activity
		 *            The holding activity
		 */
		DashboardHandler(final MainDashboardActivity activity) {
			activityRef = new WeakReference<MainDashboardActivity>(activity);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.Handler#handleMessage(android.os.Message)
		 */
		@Override
		public final void handleMessage(final Message msg) {
			// null means the activity has already been garbage-collected; a finishing activity is
			// skipped as well, so neither gets its mode updated.
			final MainDashboardActivity activity = activityRef.get();

			if (activity != null && !activity.isFinishing()) {
                // Update the mode
                activity.updateAppMode();
            }
        }
    }
}
