/*
 * Hosts either the autorun list or the receiver list in one action-bar screen, chosen by the
 * integer "type" intent extra, and builds all of its managed dialogs by numeric id. Licence state
 * drives the UI: validatePro runs once in onCreate and again whenever ProStatus posts to the
 * registered validationHandler, switching between the PRO icon with no banner and the default icon
 * with a banner. onStart and onStop show and hide the banner only while adsEnabled is TRUE.
 * onStart also starts or stops the prevention service and alarm from the stored preferences.
 * Dialogs 3 and 5 read the static dialog fields, which must be set before showDialog is called.
 */
package com.rs.autorun;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.c;
import androidx.appcompat.widget.SearchView;
import androidx.e.a.d;
import androidx.e.a.n;

import com.rs.autorun.apps.AppLoader;
import com.rs.autorun.apps.ReceiverFragment;
import com.rs.autorun.apps.ApplyTogglesTask;
import com.rs.autorun.apps.model.IntentFilters;
import com.rs.autorun.autorun.AutorunListFragment;
import com.rs.autorun.db.DbAdapter;
import com.rs.autorun.misc.AppPreferences;
import com.rs.autorun.misc.AutorunUtils;
import com.rs.device.AdMobBanner;
import com.rs.device.AnalyticsConstants;
import com.rs.device.AppConfig;
import com.rs.device.AppIntents;
import com.rs.device.AppUtils;
import com.rs.device.DeviceCapabilities;
import com.rs.device.ProStatus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class MyActionbarActivity extends c {

	/** Handler holding a weak reference to the activity. */
	public static final class ActivityHandler extends Handler {
		/**
		 * A weak reference keeps a queued message from holding a closed activity in memory.
		 */
		private final WeakReference<MyActionbarActivity> activityRef;

		ActivityHandler(MyActionbarActivity myActionbarActivity) {
			this.activityRef = new WeakReference<MyActionbarActivity>(myActionbarActivity);
		}

		@Override
		public final void handleMessage(Message msg) {
			final MyActionbarActivity activity = this.activityRef.get();
			// Messages that arrive after the activity is collected or while it is finishing are
			// dropped.
			if (activity == null || activity.isFinishing()) {
				return;
			}
			// what == 0 shows the indeterminate progress indicator; any other value, for example
			// 1, hides it.
			activity.setProgressBarIndeterminateVisibility(msg.what == 0);
		}
	}
	/**
	 * Assigned in onCreate, so it is null until then.
	 */
	public ActivityHandler weakHandler;

	/** Handles PRO licensing validation messages */
	final static class ProValidationHandler extends Handler {

		private final WeakReference<MyActionbarActivity> activityRef;

		ProValidationHandler(MyActionbarActivity myActionbarActivity) {
			this.activityRef = new WeakReference<MyActionbarActivity>(myActionbarActivity);
		}

		@Override
		public final void handleMessage(Message msg) {
			final MyActionbarActivity activity = this.activityRef.get();
			if (activity == null || activity.isFinishing()) {
				return;
			}
			// Each message re-runs the full PRO check, so the icon, banner and failure dialog
			// follow the latest ProStatus values.
			activity.validatePro();
		}
	}
	/**
	 * Built at construction but only handed to ProStatus in onCreate.
	 */
	private final ProValidationHandler validationHandler = new ProValidationHandler(this);

	/** Content used by dialogs */
	public static CharSequence dialogTitle;
	/**
	 * The static dialog fields are read only when dialog 3 or 5 is built. Those dialogs call
	 * removeDialog on close, so the next showDialog rebuilds them with the values current at that
	 * time.
	 */
	public static Drawable dialogIcon;
	public static CharSequence dialogMessage;
	public static ScrollView helpScrollView;

	/** Inner fragment */
	private d contentFragment;

	/** Whether the no-root dialog may still be shown */
	private static boolean noRootDialogPending = true;

	/**
	 * Used only in onCreate, around handler registration and the first validatePro call.
	 */
	private final Object lock = new Object();

	private Context appContext;
	private AdMobBanner adManager;
	private FrameLayout bannerContainer;

	/**
	 * Sets up the banner, PRO validation, action bar and content fragment.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// indeterminate progress window feature
		c().c(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		// Later code and the dialog listeners use this activity as their Context.
		this.appContext = this;

		// force English if necessary
		if (AppPreferences.getInstance(this.appContext).forceEnglish) {
			AppUtils.forceEnglishLocale(this.appContext);
		}
		setContentView(R.layout.act_actionbar);

		// Created after setContentView, so any progress message it handles has a window to update.
		this.weakHandler = new ActivityHandler(this);

		// The banner manager and its container must exist before validatePro runs, because
		// validatePro attaches or detaches the banner.
		this.adManager = new AdMobBanner();
		this.bannerContainer = (FrameLayout) findViewById(R.id.banner_adview);

		// validate donator purchase
		synchronized (this.lock) {
			// Registration comes before the first validatePro call, so a status change posted from
			// here on triggers another check.
			ProStatus.addHandler(this.validationHandler);
			validatePro();
		}

		final androidx.appcompat.app.a actionBar = c().a();
		actionBar.a(true);
		actionBar.a();
		actionBar.b();
		actionBar.b(getResources().getDrawable(R.drawable.actionbar_background));

		// force English again if necessary
		if (AppPreferences.getInstance(this.appContext).forceEnglish) {
			AppUtils.forceEnglishLocale(this.appContext);
		}

		// show/create fragment
		if (getIntent().hasExtra("type")) {
			// Value 0 shows the autorun list and 1 shows the receiver list. Without a "type"
			// extra, no fragment is created and contentFragment stays null.
			switch (getIntent().getIntExtra("type", -1)) {
				case 0:
					this.contentFragment = new AutorunListFragment();
					break;

				case 1:
					this.contentFragment = new ReceiverFragment();
					// The static flag survives recreation of the activity, so the no-root notice
					// appears at most once per process, on the first receiver screen opened
					// without root.
					if (!DeviceCapabilities.isRooted() && noRootDialogPending) {
						showDialog(9);
						noRootDialogPending = false;
					}
					break;
			}
			// Runs only when a "type" extra is present.
			final n transaction = e().a();
			// Replaces the fragment that a recreation restored, so one list shows.
			transaction.b(R.id.fragmentcontent, this.contentFragment, null);
			transaction.c();
		}
	}

	/**
	 * Initiates search on {@link ReceiverFragment}, or on {@link AutorunListFragment}.<br>
	 */
	@Override
	public boolean onSearchRequested() {

		// Each fragment has its own search field id. A layout without that field gives null, and
		// the step is skipped.
		if (this.contentFragment instanceof ReceiverFragment) {
			final SearchView searchView = (SearchView) ((ReceiverFragment) this.contentFragment).j()
				.findViewById(R.id.m_re_search);
			if (searchView != null) {
				// setIconified(false) expands the search field so typed text goes into it.
				searchView.setIconified(false);
			}
		} else if (this.contentFragment instanceof AutorunListFragment) {
			final SearchView searchView = (SearchView) ((AutorunListFragment) this.contentFragment).j()
				.findViewById(R.id.m_ar_search);
			if (searchView != null) {
				searchView.setIconified(false);
			}
		}
		// The platform's default search handling still runs after the field is expanded.
		return super.onSearchRequested();
	}

	/**
	 * Starts the prevention service and alarm when prevention is enabled, otherwise stops the
	 * alarm. Shows the banner when ads are enabled.
	 */
	@Override
	public void onStart() {
		super.onStart();
		// Every lifecycle log here is skipped when AppConfig.loggingDisabled is true.
		if (!AppConfig.loggingDisabled) {
			Log.i(AppConfig.logTag, "MainActivity onStart");
		}

		// start or stop prevention
		if (AppPreferences.getInstance(this.appContext).preventEnabled) {
			// The periodic alarm and the service are both started on every onStart while
			// prevention is on. Turning prevention off stops only the alarm here.
			AutorunUtils.startPeriodicAlarm(this.appContext);
			// The service gets the three current preference flags under the keys "prevent",
			// "chuck" and "system".
			final Bundle bundle = new Bundle();
			bundle.putBoolean("prevent", AppPreferences.getInstance(this.appContext).preventEnabled);
			bundle.putBoolean("chuck", AppPreferences.getInstance(this.appContext).cnModeEnabled);
			bundle.putBoolean("system", AppPreferences.getInstance(this.appContext).systemEnabled);
			AutorunUtils.startAutorunService(this.appContext, bundle);
		} else {
			AutorunUtils.stopPeriodicAlarm(this.appContext);
		}

		// load AdMob banner
		if (this.adsEnabled) {
			showBannerAd();
		}
	}
	/**
	 * Field initialisers run at construction, so this is TRUE before onCreate even though it is
	 * declared below onStart.
	 */
	private Boolean adsEnabled = Boolean.TRUE;

	@Override
	public void onResume() {
		super.onResume();
		if (!AppConfig.loggingDisabled) {
			Log.i(AppConfig.logTag, "MainActivity onResume");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (!AppConfig.loggingDisabled) {
			Log.i(AppConfig.logTag, "MainActivity onPause");
		}
	}

	/**
	 * Hides the banner when ads are enabled.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (!AppConfig.loggingDisabled) {
			Log.i(AppConfig.logTag, "MainActivity onStop");
		}

		// Mirrors onStart, so the banner is attached only between onStart and onStop.
		if (this.adsEnabled) {
			hideBannerAd();
		}
	}

	/**
	 * Releases the database adapter and the ad view.
	 */
	@Override
	public void onDestroy() {
		// Closes the shared database adapter on each destroy of this activity, including a
		// recreation.
		DbAdapter.close();

		// The ad view may still be null if no banner was ever attached.
		if (this.adManager.adView != null) {
			this.adManager.adView.c();
		}
		super.onDestroy();
	}

	/**
	 * Handles item selection. Handles home - exits activity.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The result of the superclass call is ignored, so every item other than home returns
		// false.
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
		}
		return false;
	}

	/**
	 * Builds the dialog for the given id.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// With managed dialogs the platform calls this once per id and reuses the result until
		// removeDialog clears it. The ids that dismiss instead of removing are therefore built
		// only once.
		super.onCreateDialog(id);

		final androidx.appcompat.app.b dialog;
		final androidx.appcompat.app.b.a builder = new androidx.appcompat.app.b.a(this);

		// Any id not listed falls to the default case and returns null, so no dialog is built.
		switch (id) {
			case 0: // ask to move the app
				builder.b(getString(R.string.dialog_external))
					.a(false)
					.b(getString(R.string.btn_later),
						new DialogInterface.OnClickListener() {
							@Override
							public final void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
					.a(getString(R.string.btn_moveit),
						new DialogInterface.OnClickListener() {
							@Override
							public final void onClick(DialogInterface dialog, int which) {
								try {
									// Opens the system settings page for this package. A failure
									// is logged, not thrown, so a missing settings screen cannot
									// crash the click.
									startActivity(AppIntents.createAppSettingsIntent(MyActionbarActivity.this.appContext.getPackageName()));
								} catch (Exception e) {
									Log.e(AppConfig.logTag, "Error while handling action", e);
								}
							}
						});
				dialog = builder.a();
				break;

			case 1: // help dialog for Welcome
				builder.a(AppUtils.createHtmlView(AutorunUtils.welcomeHelpHtml, this))
					.a(false)
					.c(getString(R.string.btn_close), new DialogInterface.OnClickListener() {
						@Override
						public final void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
				dialog = builder.a();
				break;

			case 2: // help dialog for Main
				builder.a(AppUtils.createHtmlView(AutorunUtils.basicHelpHtml, this))
					.a(false)
					.c(getString(R.string.btn_close), new DialogInterface.OnClickListener() {
						@Override
						public final void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
				dialog = builder.a();
				break;

			case 3: // dialog with static title, icon and message
				builder.b(dialogTitle).a(false).a(dialogIcon).a(dialogMessage).c(getString(R.string.btn_close), new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int id) {
						// Removes the dialog instead of dismissing it, so the next show rebuilds
						// it from the static title, icon and message.
						removeDialog(3);
					}
				});
				dialog = builder.a();
				break;

			case 4: // help dialog for More
				builder.a(AppUtils.createHtmlView(AutorunUtils.advancedHelpHtml, this))
					.a(false)
					.c(getString(R.string.btn_close), new DialogInterface.OnClickListener() {
						@Override
						public final void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
				dialog = builder.a();
				break;

			case 5: // dialog with static view
				builder.a(helpScrollView)
					.a(false)
					.a(dialogIcon)
					.a(dialogMessage)
					.c(getString(R.string.btn_close), new DialogInterface.OnClickListener() {
						@Override
						public final void onClick(DialogInterface dialog, int id) {
							// Removed for the same reason as id 3, so helpScrollView is read again
							// the next time.
							removeDialog(5);
						}
					});
				dialog = builder.a();
				break;

			case 6: // REFRESH confirm
				builder.b(getString(R.string.dialog_restore))
					.a(false)
					.b(getString(android.R.string.no),
						new DialogInterface.OnClickListener() {
							@Override
							public final void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
					.a(getString(android.R.string.yes),
						new DialogInterface.OnClickListener() {
							@Override
							public final void onClick(DialogInterface dialog, int which) {
								// The cast requires the receiver list to be active when id 6 is
								// shown, or it throws ClassCastException.
								final ReceiverFragment fragment = (ReceiverFragment) contentFragment;
								// Shows the listing progress dialog first, then runs the toggle
								// task in the background with the same fragment.
								fragment.showListingDialog(fragment.b(R.string.dialog_listing_receivers));
								ReceiverFragment.runInBackground(new ApplyTogglesTask(fragment));
							}
						});
				dialog = builder.a();
				break;

			case 7: // apply a filter
				// Names are rebuilt on each creation of this dialog. Index 0 is always the "all"
				// entry, followed by the group keys in the map's iteration order.
				final HashMap<CharSequence, ArrayList<String>> filterGroups = IntentFilters.getFilterGroups(this.appContext);
				final ArrayList<CharSequence> filterNames = new ArrayList<CharSequence>();
				filterNames.add(getString(R.string.filter_all));
				filterNames.addAll(filterGroups.keySet());
				final CharSequence[] charSequences = new CharSequence[filterNames.size()];
				// filterNames is captured by the listener, so a clicked index maps back to the
				// same name list shown to the user.
				filterNames.toArray(charSequences);
				builder.a(getString(R.string.dialog_filter_choose));
				builder.a(charSequences,
						new DialogInterface.OnClickListener() {
							@Override
							public final void onClick(DialogInterface dialog, int which) {
								// A null filterIntents means no filtering. For example, with
								// groups [all, A, B], which == 2 applies group B.
								if (which == 0) {
									((ReceiverFragment) MyActionbarActivity.this.contentFragment).filterIntents = null;
									Log.i(AppConfig.logTag, "remove filtering");
								} else {
									((ReceiverFragment) MyActionbarActivity.this.contentFragment).filterIntents = filterGroups.get(filterNames.get(which));
									Log.i(AppConfig.logTag, "apply filter: " + filterNames.get(which));
								}
								((ReceiverFragment) MyActionbarActivity.this.contentFragment).reloadList(true);
								// Removing the dialog makes the next show re-read the filter
								// groups.
								removeDialog(7);
							}
						})
					.a(new DialogInterface.OnCancelListener() {
						@Override
						public final void onCancel(DialogInterface dialog) {
							// Cancelling also removes the dialog, so both exits leave no cached
							// list.
							removeDialog(7);
						}
					});
				dialog = builder.a();
				break;

			case 8: // help dialog for More
				builder.a(AppUtils.createHtmlView(AutorunUtils.advancedHelpHtml, this))
					.a(false)
					.c(getString(R.string.btn_close), new DialogInterface.OnClickListener() {
						@Override
						public final void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
				dialog = builder.a();
				break;

			case 9: // notify user that no ROOT access
				builder.b(getString(R.string.dialog_no_root_advanced))
					.a(true)
					.b(getString(R.string.btn_close),
						new DialogInterface.OnClickListener() {
							@Override
							public final void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
					.a(getString(R.string.btn_learnmore),
						new DialogInterface.OnClickListener() {
							@Override
							public final void onClick(DialogInterface dialog, int which) {
								try {
									// A failure to start the store intent is logged, so the click
									// cannot crash.
									startActivity(AppIntents.createStoreIntent());
								} catch (Exception e) {
									Log.e(AppConfig.logTag, "Error while handling action", e);
								}
							}
						});
				dialog = builder.a();
				break;

			case 10: // PRO validation failed
				// The message joins the bad-PRO text with the troubleshooting text, formatted with
				// AppConfig.troubleshootingUrl.
				builder.a(AppUtils.createHtmlView(getString(R.string.dialog_bad_pro) + "<br /><br />"
					+ String.format(getString(R.string.dialog_trouble), AppConfig.troubleshootingUrl), MyActionbarActivity.this))
					.a(false)
					.c(getString(R.string.btn_close), new DialogInterface.OnClickListener() {
						@Override
						public final void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					})
					.a(getString(R.string.btn_retry), new DialogInterface.OnClickListener() {
						@Override
						public final void onClick(DialogInterface dialog, int id) {
							try {
								// Retry re-runs the check with the stored donator status. A
								// LicenseException is swallowed, so a failed retry leaves the
								// dialog closed with no message.
								ProStatus.checkProStatus(AppPreferences.getInstance(MyActionbarActivity.this.appContext).donatorStatus, false);
							} catch (ProStatus.LicenseException e) {
								// ignored
							}
						}
					});
				dialog = builder.a();
				break;

			case 11: // sort selection
				final ArrayList<String> sortNames = new ArrayList<String>();
				sortNames.add(getString(R.string.sort_name));
				sortNames.add(getString(R.string.sort_install));
				sortNames.add(getString(R.string.sort_update));
				final CharSequence[] sequences = new CharSequence[sortNames.size()];
				sortNames.toArray(sequences);
				builder.a(getString(R.string.dialog_sort_choose));
				builder.a(sequences, new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						// Positions 0, 1 and 2 (name, install, update) set sortOrder to the same
						// number. Any other index leaves it unchanged.
						switch (which) {
							case 0:
								AppLoader.sortOrder = 0;
								break;
							case 1:
								AppLoader.sortOrder = 1;
								break;
							case 2:
								AppLoader.sortOrder = 2;
								break;
						}
						// refresh the action bar
						c().a().a(ReceiverFragment.selectedFilter);
						// Removed so the sort labels are rebuilt the next time.
						removeDialog(11);
					}
				})
					.a(new DialogInterface.OnCancelListener() {
						@Override
						public final void onCancel(DialogInterface dialog) {
							removeDialog(11);
						}
					});
				dialog = builder.a();
				break;

			default:
				dialog = null;
				break;
		}
		return dialog;
	}

	/**
	 * Updates ads and the action bar icon according to the PRO status.
	 */
	private void validatePro() {
		Drawable drawable;
		// Both the donator flag and isPro() must hold before ads are turned off and the PRO icon
		// is used.
		if (ProStatus.isDonator && ProStatus.isPro()) {
			try {
				this.adsEnabled = Boolean.FALSE;
				hideBannerAd();
				// Once the licence check has started, the icon is taken from the installed PRO
				// package; otherwise the bundled PRO icon is used.
				drawable = ProStatus.checkStarted ? this.getPackageManager().getApplicationIcon(AppConfig.proPackageName)
					: this.getResources().getDrawable(R.drawable.ic_pro_version);
			} catch (PackageManager.NameNotFoundException e) {
				// A missing PRO package is reported to the analytics tracker and logged before
				// falling back to the bundled icon.
				MyApplication.getAnalyticsTracker().a(
					new com.google.android.gms.analytics.e.b().a(AnalyticsConstants.eventCategory)
						.b(AnalyticsConstants.eventAction)
						.c("Application not found - szorakozott MA: " + e.getMessage())
						.a());
				Log.e(AppConfig.logTag, "Application not found " + e.getMessage(), e);
				// fall back to the bundled PRO icon
				drawable = this.getResources().getDrawable(R.drawable.ic_pro_version);
			}
			// Runs after either branch, so the action bar always gets an icon.
			c().a().a(drawable);
		} else {
			// Turning ads back on here also lets onStart attach the banner again.
			this.adsEnabled = Boolean.TRUE;
			showBannerAd();
			c().a().a(this.getResources().getDrawable(R.drawable.icon));
			// The failure dialog appears only after a check has started and the user is not a paid
			// donator. Before any check runs, only the default icon and banner are set.
			if (ProStatus.checkStarted && !ProStatus.isPaidDonator) {
				try {
					MyApplication.getAnalyticsTracker().a(
						new com.google.android.gms.analytics.e.b().a(AnalyticsConstants.eventCategory)
							.b(AnalyticsConstants.eventAction)
							.c("PRO validation was not successful")
							.a());
					// showDialog can throw BadTokenException when the window is already gone. This
					// is caught, and only an analytics event is sent.
					showDialog(10);
				} catch (WindowManager.BadTokenException e) {
					MyApplication.getAnalyticsTracker().a(
						new com.google.android.gms.analytics.e.b().a(AnalyticsConstants.eventCategory)
							.b(AnalyticsConstants.eventAction)
							.c("bad token, isFinishing() is not enough")
							.a());
				}
			}
		}
	}

	/**
	 * Both helpers go through the same container, so hiding and showing only detach and re-attach
	 * the banner view.
	 */
	private void hideBannerAd() {
		this.adManager.detach(this.bannerContainer);
	}

	private void showBannerAd() {
		this.adManager.attach(this.bannerContainer);
	}

}
