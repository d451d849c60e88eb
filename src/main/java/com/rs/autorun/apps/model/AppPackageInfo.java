package com.rs.autorun.apps.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rs.autorun.R;
import com.rs.autorun.apps.ReceiverScanner;
import com.rs.autorun.db.DbAdapter;
import com.rs.autorun.misc.AppPreferences;
import com.rs.autorun.misc.AutorunUtils;
import com.rs.device.AppConfig;
import com.rs.device.AppUtils;
import com.rs.device.DeviceCapabilities;
import com.rs.device.ProStatus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

/**
 * AppPackageInfo class contains the additional information for a listed application.
 */
public final class AppPackageInfo {

	/**
	 * Listener class which, when the animation ends, replaces all children of a view group
	 * with a defined replacement view.
	 */
	static final class ReplaceChildListener implements Animation.AnimationListener {

		/**
		 * The view group which will be modified.
		 */
		private final ViewGroup group;

		/**
		 * The view which will be added to the group.
		 */
		private final TextView child;

		/**
		 * Constructor. Creates an instance of {@link ReplaceChildListener}.
		 *
		 * @param group
		 * The view which will be modified.
		 *
		 * @param child
		 * The view which replaces the current children.
		 */
		ReplaceChildListener(final View group, final TextView child) {
			// The cast is done here, so a group that is not a ViewGroup fails when the listener is
			// built rather than later, when the animation ends.
			this.group = (ViewGroup) group;
			this.child = child;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * android.view.animation.Animation.AnimationListener#onAnimationStart(android.view
		 * .animation.Animation)
		 */
		@Override
		public void onAnimationStart(final Animation animation) {
			// Not needed
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * android.view.animation.Animation.AnimationListener#onAnimationRepeat(android.view
		 * .animation.Animation)
		 */
		@Override
		public void onAnimationRepeat(final Animation animation) {
			// Not needed
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * android.view.animation.Animation.AnimationListener#onAnimationEnd(android.view
		 * .animation.Animation)
		 */
		@Override
		public void onAnimationEnd(final Animation animation) {
			// Swapping only at animation end keeps the old children on screen for the whole
			// slide-out.
			this.group.removeAllViews();
			this.group.addView(this.child);
		}

	}

	/**
	 * Used for sorting a list of AppPackageInfo objects by last update time.
	 */
	public static final class LastUpdatedComparator implements Serializable, Comparator {

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
		 */
		@Override
		public int compare(final Object objX, final Object objY) {
			// The raw Comparator takes any Object, and anything other than an AppPackageInfo
			// throws ClassCastException here.
			final AppPackageInfo x = (AppPackageInfo) objX;
			final AppPackageInfo y = (AppPackageInfo) objY;
			// Sorting descending by last update time
			if (x.lastUpdateDate != null && y.lastUpdateDate != null) {
				// The arguments are swapped so the newest update sorts first.
				return y.lastUpdateDate.compareTo(x.lastUpdateDate);
			} else {
				// A missing date on either side counts as equal. Dates are missing below API 9 or
				// when the package lookup failed.
				return 0;
			}
		}

	}

	/**
	 * Used for sorting a list of AppPackageInfo objects by install time.
	 */
	public static final class InstallDateComparator implements Serializable, Comparator {

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
		 */
		@Override
		public int compare(final Object objX, final Object objY) {
			final AppPackageInfo x = (AppPackageInfo) objX;
			final AppPackageInfo y = (AppPackageInfo) objY;
			// Sorting descending by install time
			if (x.installDate != null && y.installDate != null) {
				// The arguments are swapped so the newest install sorts first; a missing date on
				// either side counts as equal.
				return y.installDate.compareTo(x.installDate);
			} else {
				return 0;
			}
		}

	}

	/**
	 * Used for sorting a list of AppPackageInfo objects by name.
	 */
	public static final class NameComparator implements Serializable, Comparator {

		/**
		 * Constructor.
		 */
		public NameComparator() {
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
		 */
		@Override
		public int compare(final Object objX, final Object objY) {
			// Case is ignored, and both labels must be non-null.
			final AppPackageInfo x = (AppPackageInfo) objX;
			final AppPackageInfo y = (AppPackageInfo) objY;
			/* Sorting ascending by name */
			return x.label.compareToIgnoreCase(y.label);
		}
	}

	/**
	 * Checks whether the first install and last update times of a package are available,
	 * which requires Android API version 9 (Gingerbread) or higher.
	 *
	 * @return True if API version 9 or higher, false otherwise.
	 */
	public static boolean supportsInstallTimes() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Icon of the application.
	 */
	public Drawable icon;

	/**
	 * Label of the application.
	 */
	public String label;

	/**
	 * System application.
	 */
	public Boolean systemApp;

	/**
	 * Name of the application package.
	 */
	public String packageName;

	/**
	 * First installation time of the application.
	 */
	public Date installDate;

	/**
	 * Last update time of the application.
	 */
	public Date lastUpdateDate;

	/**
	 * Receivers of the application, keyed by their class name.
	 */
	public HashMap<String, ReceiverInfo> receivers = null;

	/**
	 * Number of receivers in this application.
	 */
	public Integer receiverCount;

	/**
	 * Number of disabled receivers in this application.
	 */
	public Integer disabledCount;

	/**
	 * Number of receivers in this application whose state differs from the one first recorded.
	 */
	public Integer changedCount;

	/**
	 * Construct an AppPackageInfo object for add additional information to the original
	 * PackageInfo object.
	 *
	 * @param pm
	 * An instance of PackageManager.
	 *
	 * @param packageName
	 * The name of the package for which an AppPackageInfo object will be constructed.
	 *
	 * @param receiverCount
	 * Number of receiver in the particular package.
	 */
	private AppPackageInfo(final PackageManager pm, final String packageName, final int receiverCount) {
		super();
		this.packageName = packageName;
		this.receiverCount = receiverCount;
		// A missing package is only logged. The object is still built, with systemApp, icon, label
		// and both dates left null.
		try {
			final ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
			// Only the FLAG_SYSTEM bit is tested; all other flags are ignored.
			this.systemApp = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
			this.icon = appInfo.loadIcon(pm);
			this.label = appInfo.loadLabel(pm).toString();

			if (supportsInstallTimes()) {
				// This information is not available until API 9 (Gingerbread, Android 2.3)
				final PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
				// Both PackageInfo times are epoch milliseconds.
				this.installDate = new Date(packageInfo.firstInstallTime);
				this.lastUpdateDate = new Date(packageInfo.lastUpdateTime);
			}
		} catch (final PackageManager.NameNotFoundException e) {
			Log.e(AppConfig.LOG_TAG, "Error at PackageInfo contructor: " + e.getMessage());
		}
	}

	/**
	 * Construct an AppPackageInfo object for add additional information to the original
	 * PackageInfo object.
	 *
	 * @param pm
	 * An instance of PackageManager.
	 *
	 * @param packageName
	 * The name of the package for which an AppPackageInfo object will be constructed.
	 *
	 * @param receiverCount
	 * Number of receiver in the particular package.
	 *
	 * @param disabledCount
	 * Number of disabled receivers in the particular package.
	 *
	 * @param changedCount
	 * Number of receivers in the particular package whose state differs from the one first
	 * recorded.
	 */
	public AppPackageInfo(final PackageManager pm, final String packageName, final int receiverCount,
			final int disabledCount, final int changedCount) {
		// The package lookup runs first. The two counts are set afterwards and are not checked
		// against receiverCount.
		this(pm, packageName, receiverCount);
		this.disabledCount = disabledCount;
		this.changedCount = changedCount;
	}

	/**
	 * @return Returns a map of receivers for the variable packageName.
	 */
	public HashMap<String, ReceiverInfo> getReceivers(final Context context) {
		// Receivers load once and are then cached, so later database changes are not seen.
		// receiverCount is replaced by the number of distinct class names; for example, 3 rows for
		// 2 classes gives 2.
		if (this.receivers == null) {
			this.receivers = loadReceivers(context, this.packageName);
			this.receiverCount = this.receivers.size();
		}
		return this.receivers;
	}

	/**
	 * Populates the receivers map.
	 *
	 * @param context
	 * The context.
	 *
	 * @param packageName
	 * The name of the package to retrieve receivers from.
	 *
	 * @return The list of receivers if there's any.
	 */
	private static HashMap<String, ReceiverInfo> loadReceivers(final Context context, final String packageName) {
		String className = "";

		final HashMap<String, ReceiverInfo> receivers = new HashMap<String, ReceiverInfo>();
		final DbAdapter dbAdapter = DbAdapter.getInstance();
		// Each row is one receiver/intent pair, so one class name can span several rows.
		final Cursor data = dbAdapter.getReceivers(packageName);
		// An empty cursor skips the loop and yields an empty map.
		if (data.moveToFirst()) {
			while (data.isAfterLast() == false) {
				// Column positions are fixed: 0 row id, 2 intent, 3 class name, 4 default flag, 5
				// stored setting. Only the value 1 reads as true.
				final int rowId = data.getInt(0);
				final String intentName = data.getString(2);
				final boolean enabledDefault = data.getInt(4) == 1;
				final boolean enabledSetting = data.getInt(5) == 1;
				className = data.getString(3);
				addReceiver(context, receivers, packageName, className, enabledDefault, enabledSetting,
						intentName, rowId);

				data.moveToNext();
			}

		}
		data.close();

		return receivers;
	}

	/**
	 * Adds a receiver object to the global receivers map.
	 *
	 * @param context
	 * The context.
	 *
	 * @param receivers
	 * The target map.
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
	private static void addReceiver(final Context context, final HashMap<String, ReceiverInfo> receivers,
			final String packageName, final String className, final boolean enabledDefault,
			final boolean enabledSetting, final String intentName, final int rowId) {
		// The first row for a class sets the flags and row id. Later rows for that class add only
		// their intent name, and their flags and row id are dropped.
		if (receivers.containsKey(className) == false) {
			receivers.put(className, new ReceiverInfo(context, packageName, className,
					enabledDefault, enabledSetting, intentName, rowId));
		} else {
			final ReceiverInfo info = receivers.get(className);
			info.addIntentName(intentName);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		// Built from the same fields as equals. The icon and the receivers map are left out, so
		// loading receivers never changes the hash. Every field read here must be non-null.
		int result = this.packageName.hashCode();
		result = prime * result + this.systemApp.hashCode();
		result = prime * result + this.label.hashCode();
		result = prime * result + this.receiverCount.hashCode();
		result = prime * result + this.disabledCount.hashCode();
		result = prime * result + this.changedCount.hashCode();
		result = prime * result + this.installDate.hashCode();
		result = prime * result + this.lastUpdateDate.hashCode();
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final AppPackageInfo other = (AppPackageInfo) obj;
		// Compares the same fields hashCode uses; keep the two sets in step.
		if (this.packageName.equals(other.packageName) == false) {
			return false;
		}
		if (this.label.equals(other.label) == false) {
			return false;
		}
		if (this.installDate.equals(other.installDate) == false) {
			return false;
		}
		if (this.systemApp.equals(other.systemApp) == false) {
			return false;
		}
		if (this.lastUpdateDate.equals(other.lastUpdateDate) == false) {
			return false;
		}
		if (this.changedCount.equals(other.changedCount) == false) {
			return false;
		}
		if (this.disabledCount.equals(other.disabledCount) == false) {
			return false;
		}
		if (this.receiverCount.equals(other.receiverCount) == false) {
			return false;
		}
		return true;
	}

	/**
	 * Iterates all receivers and creates views for each, returns the result as an array.
	 *
	 * @param inflater
	 * An instance of LayoutInflater.
	 *
	 * @param context
	 * Context.
	 *
	 * @return An array of views.
	 */
	public RelativeLayout[] buildReceiverItemViews(final LayoutInflater inflater, final Context context) {
		final ArrayList<RelativeLayout> result = new ArrayList<RelativeLayout>();
		// Called for its loading side effect; the map is then read through the field.
		getReceivers(context);
		// HashMap key order is unspecified, so the views come back in no fixed order.
		for (final String className : this.receivers.keySet()) {
			final ReceiverInfo receiverInfo = this.receivers.get(className);
			final RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.receiveritem, null);

			final TextView topTextView = (TextView) view.findViewById(R.id.topText);
			topTextView.setText(className);
			// make sure the className scrolls to its end
			topTextView.setSelected(true);

			final TextView summaryView = createReceiverSummaryView(context, inflater, receiverInfo);
			final LinearLayout bottomText = (LinearLayout) view.findViewById(R.id.bottomTextContainer);
			bottomText.addView(summaryView);

			final CheckBox checkBox = (CheckBox) view.findViewById(R.id.enabledSetting);
			// Moves the box last in child order, so it draws above its siblings.
			checkBox.bringToFront();
			checkBox.setChecked(receiverInfo.isEnabled());
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				// Because && binds tighter than ||, a change is allowed for a donator who is also
				// pro, or with fewer than 10 packages in the database, or when the receiver is
				// already listed. The 10 here must match the 10 in the refusal toast.
				@Override
				public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
					/*
					 * Allowed if the user is pro, fewer than 10 packages are in the db, or the
					 * receiver is already listed.
					 */
					if (ProStatus.isDonator && ProStatus.isPro() || ReceiverScanner.loadDbPackages() < 10
							|| ReceiverScanner.dbPackages.contains(receiverInfo.className)) {
						/* Prohibits to disable certain apps. */
						if (ReceiverScanner.ignoredPackages.contains(AppPackageInfo.this.packageName) &&
								receiverInfo.className.startsWith("com.crittercism.") == false) {
							Log.v(AppConfig.LOG_TAG, "app disable not allowed: "
									+ AppPackageInfo.this.packageName);
							AppUtils.showToast(context.getText(R.string.pop_prohibited_app), context);
							// The box has already flipped when this listener runs, so every
							// refusal path sets it back.
							checkBox.setChecked(!isChecked);
							return;
						}
						/* Prohibits to disable system apps if its not allowed in preferences. */
						if (AppPreferences.getInstance(context).systemEnabled == false && AppPackageInfo.this.systemApp) {
							Log.v(AppConfig.LOG_TAG, "system disable is not enabled");
							checkBox.setChecked(!isChecked);
							AppUtils.showToast(context.getString(R.string.pop_system_app), context);
							return;
						}
						Log.v(AppConfig.LOG_TAG, "disable item: " + receiverInfo.packageName + " - "
								+ receiverInfo.className);
						// adb is switched on only for the change, and switched back off only if it
						// was off beforehand.
						final boolean adbwaschanged = !DeviceCapabilities.isAdbEnabled(context);
						if (adbwaschanged) {
							DeviceCapabilities.setAdbEnabled(true);
						}
						final boolean newState = receiverInfo.setEnabled(isChecked, true);
						// The box shows the state the system reports after the change, not the one
						// requested, so a failed change still shows the real state.
						checkBox.setChecked(newState);
						if (adbwaschanged) {
							DeviceCapabilities.setAdbEnabled(false);
						}

						/* update the packagename in DB */
						AutorunUtils.updateAppEntry(context, AppPackageInfo.this.packageName);
					} else {
						Log.v(AppConfig.LOG_TAG, "not donated");
						// The count shown must match the limit of 10 checked above.
						AppUtils.showToast(String.format(context.getText(R.string.pop_pro_enable_more).toString(),
								10), context);
						checkBox.setChecked(!isChecked);
					}
				}
			});
			result.add(view);
		}
		return result.toArray(new RelativeLayout[0]);
	}

	/**
	 * Creates the receiver summary view.
	 *
	 * @param context
	 * Context.
	 *
	 * @param inflater
	 * An instance of LayoutInflater.
	 *
	 * @param receiverInfo
	 * The receiver item.
	 */
	final TextView createReceiverSummaryView(final Context context, final LayoutInflater inflater,
			final ReceiverInfo receiverInfo) {
		final TextView summaryView = (TextView) inflater.inflate(R.layout.receiveritemtext, null);
		summaryView.setText(String.format(context.getText(R.string.catchingIntents).toString(),
				receiverInfo.intentNames.size()));
		summaryView.setSelected(true);
		summaryView.setFocusable(true);
		summaryView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				if (context != null && inflater != null && receiverInfo != null && v != null) {
					// Assumes the summary sits directly inside a LinearLayout; in item views that
					// is bottomTextContainer.
					final LinearLayout linearLayout = (LinearLayout) v.getParent();
					// Tapping the summary expands it: the container's children are replaced by the
					// detail views. Tapping the container then collapses it back.
					linearLayout.removeAllViews();
					for (final View view : receiverInfo.buildDetailViews(context)) {
						linearLayout.addView(view);
					}

					final Animation slideInUp = AppUtils.createSlideAnimation(linearLayout, true, false,
							R.id.topText, true);
					linearLayout.startAnimation(slideInUp);
					linearLayout.setFocusable(true);
					linearLayout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(final View v) {
							final Animation slideOutUp = AppUtils.createSlideAnimation(v, false, false,
									R.id.topText, true);
							// A fresh summary is built on every collapse and brings its own click
							// listener, so expanding and collapsing can repeat.
							final TextView summaryView = createReceiverSummaryView(context, inflater,
									receiverInfo);
							slideOutUp.setAnimationListener(new ReplaceChildListener(v, summaryView));
							v.startAnimation(slideOutUp);
						}
					});
				} else {
					// Logged instead of acted on when any captured reference is null.
					Log.e(AppConfig.LOG_TAG, "cannot execute getListOfReceiversView: context " + context
							+ " inflater " + inflater + " receiverInfo " + receiverInfo + " v " + v);
				}

			}
		});
		return summaryView;
	}
}
