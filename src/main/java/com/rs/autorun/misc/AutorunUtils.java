/*
 * Static helpers shared across the app. They read package and receiver rows from DbAdapter into
 * cached maps and lists, map running processes to pids, start the autorun job and the watcher
 * service, manage a repeating broadcast alarm, and open the pro-version screen. loadApps builds
 * appList. updateAppEntry later patches one package in it and reports the result to
 * ReceiverFragment.refreshHandler. The cached collections are touched only inside synchronized
 * static methods, so callers serialize on the class lock.
 */
package com.rs.autorun.misc;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.rs.autorun.R;
import com.rs.autorun.apps.ReceiverFragment;
import com.rs.autorun.apps.model.AppPackageInfo;
import com.rs.autorun.autorun.AutorunJobIntentService;
import com.rs.autorun.autorun.AutorunService;
import com.rs.autorun.db.DbAdapter;
import com.rs.autorun.ui.BuyProVersionActivity;
import com.rs.device.AppConfig;
import com.rs.device.ProcessManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class AutorunUtils {
	/**
	 * Null until loadApps first runs. Each loadApps call replaces it whole, and updateAppEntry
	 * edits it in place.
	 */
	private static ArrayList<AppPackageInfo> appList;
	/**
	 * Built once by getPeriodicIntent and reused, so start and stop cancel the same alarm.
	 */
	private static PendingIntent periodicAlarmIntent;
	/**
	 * Filled by getEnabledPackages from the rows of getDisabled, keyed by entry with the id column
	 * as value.
	 */
	private static HashMap<String, Integer> enabledPackages;
	private static HashMap<String, Integer> allEntries;

	public static String faqHelpHtml;
	public static String advancedHelpHtml;
	public static String basicHelpHtml;
	public static String receiverHelpHtml;
	public static String welcomeHelpHtml;
	public static String changelogHtml;

	private static synchronized ArrayList<AppPackageInfo> getAppList() {
		return appList;
	}

	/**
	 * Built on first use. The same list object is returned on every later call.
	 */
	private static ArrayList<String> systemPackagePrefixes;

	/**
	 * Callers match entries with plain startsWith, so "system" catches any entry beginning with
	 * those letters. "com.tmobile.myfaves" has no trailing dot, so it also matches longer names
	 * that start with it.
	 */
	public static synchronized ArrayList<String> getSystemPrefixes() {
		if (systemPackagePrefixes == null) {
			systemPackagePrefixes = new ArrayList<String>();
			systemPackagePrefixes.add("system");
			systemPackagePrefixes.add("com.google.");
			systemPackagePrefixes.add("com.rs.");
			systemPackagePrefixes.add("com.android.");
			systemPackagePrefixes.add("com.tmobile.myfaves");
			systemPackagePrefixes.add("com.samsung.");
			systemPackagePrefixes.add("com.htc.");
			systemPackagePrefixes.add("com.motorola.");
		}
		return systemPackagePrefixes;
	}

	/**
	 * Maps process name to pid by merging two sources, and a later put overwrites an earlier one.
	 * A running service therefore wins over a process of the same name. Any exception is logged,
	 * and whatever was filled so far is returned, which may be empty.
	 */
	public static HashMap<String, Integer> getRunningProcesses(Context ctx) {
		HashMap<String, Integer> pidsByProcess = new HashMap<String, Integer>();
		ActivityManager am = (ActivityManager) ctx
				.getSystemService(Context.ACTIVITY_SERVICE);

		try {
			final List<?> appProcesses = ProcessManager
					.getRunningProcesses(ctx);
			for (Object process : appProcesses) {
				String name = null;
				Integer pid = null;
				if (process instanceof RunningAppProcessInfo) {
					pid = ((RunningAppProcessInfo) process).pid;
					name = ((RunningAppProcessInfo) process).processName;
					// Cuts a ":suffix" from sub-process names, so "com.example:remote" is stored
					// as "com.example". Several sub-processes of one package leave only the last
					// pid.
					int i = name.indexOf(":");
					if (i >= 0)
						name = name.substring(0, i);
				} else if (process instanceof ProcessManager.ProcessInfo) {
					pid = ((ProcessManager.ProcessInfo) process).pid;
					name = ((ProcessManager.ProcessInfo) process).name;
				}
				pidsByProcess.put(name, pid);
			}
			// At most 100 running services are read, and their process names are not trimmed at
			// ":".
			for (RunningServiceInfo si : am.getRunningServices(100)) {
				pidsByProcess.put(si.process, si.pid);
			}
		} catch (Exception e) {
			Log.e(AppConfig.TAG, "Error at getRunningProcesses");
		}
		return pidsByProcess;
	}

	/**
	 * Reloads only when there is no cache or reload is true. Otherwise includeSystem is ignored
	 * and the earlier map comes back. Example with includeSystem false: "com.android.phone"
	 * matches "com.android." and is neither added nor logged, while "org.example.App" is added.
	 */
	public static synchronized HashMap<String, Integer> getEnabledPackages(
			boolean includeSystem, boolean reload) {
		if (enabledPackages == null || reload) {
			enabledPackages = new HashMap<String, Integer>();
			Cursor c = DbAdapter.getInstance().getDisabled();
			if (c.moveToFirst()) {
				while (!c.isAfterLast()) {
					String entry = c.getString(1);
					int cid = c.getInt(2);
					// set when the entry matches a system package prefix
					boolean skip = false;
					if (entry != null) {
						boolean add = false;
						if (includeSystem) {
							add = true;
						} else {
							for (String prefix : getSystemPrefixes()) {
								if (entry.startsWith(prefix))
									skip = true;
							}
							if (!skip)
								add = true;
						}
						if (add)
							enabledPackages.put(entry, cid);
					}
					// The cursor moves on before the log line, but entry and cid still hold the
					// row just read.
					c.moveToNext();
					if (!skip)
						Log.i(AppConfig.TAG, "disabled entry:" + entry + " / "
								+ cid);
				}
			}
			c.close();
		}
		return enabledPackages;
	}

	/**
	 * Rebuilds allEntries from getInstalled on every call. If a key repeats, the last row's id is
	 * kept.
	 */
	public static synchronized HashMap<String, Integer> loadAllEntries() {
		allEntries = new HashMap<String, Integer>();
		Cursor c = DbAdapter.getInstance().getInstalled();
		if (c.moveToFirst()) {
			while (!c.isAfterLast()) {
				String entry = c.getString(1);
				int cid = c.getInt(2);
				allEntries.put(entry, cid);
				c.moveToNext();
			}
		}
		c.close();
		return allEntries;
	}

	/**
	 * Does nothing until loadApps has built the list. If several rows come back, the last one
	 * wins. Only a package already in the list is replaced, and a new package is never added. The
	 * refresh message carries the new entry for the shown list, and is still sent when nothing
	 * matched.
	 */
	public static synchronized void updateAppEntry(Context context, String packageName) {
		if (getAppList() == null)
			return;
		AppPackageInfo newEntry = null;

		Cursor c = DbAdapter.getInstance().getReceiverSummaryForPackage(
				packageName);
		if (c != null && c.moveToFirst()) {
			while (!c.isAfterLast()) {
				// Columns 0 to 3 are read in the same order as in loadApps: package name, then
				// receiver, disabled and changed counts.
				newEntry = new AppPackageInfo(context.getPackageManager(),
						c.getString(0), c.getInt(1), c.getInt(2), c.getInt(3));
				c.moveToNext();
			}
		}
		if (c != null)
			c.close();

		if (newEntry != null) {
			boolean removed = false;
			for (AppPackageInfo p : getAppList()) {
				if (p.packageName.equals(packageName)) {
					// Removing inside the for-each is only sound because the break leaves the loop
					// at once. Iterating on after a remove would throw
					// ConcurrentModificationException.
					removed = getAppList().remove(p);
					break;
				}
			}
			// The replacement goes to the end of the list, so the updated package changes
			// position.
			if (removed)
				getAppList().add(newEntry);
		}
		if (ReceiverFragment.refreshHandler != null) {
			// The handler receives message code 126. Its obj is null when the package had no
			// summary row.
			ReceiverFragment.refreshHandler
					.obtainMessage(126, newEntry).sendToTarget();
		}
	}

	/**
	 * Replaces appList on every call. When intents is null, every summary row is loaded. Otherwise
	 * the rows of each intent are merged, skipping entries the list already contains. The handler
	 * gets a count message before each cursor, one label per added app, and a final message. In
	 * the intent branch, an exception ends loading and keeps what was added.
	 */
	public static synchronized ArrayList<AppPackageInfo> loadApps(List<String> intents,
			Context ctx, Handler handler) {

		appList = new ArrayList<>();

		PackageManager pm = ctx.getPackageManager();
		if (intents == null) {
			Cursor c = DbAdapter.getInstance().getReceiverSummary();
			if (handler != null)
				handler.sendMessage(handler.obtainMessage(
						3, c.getCount(), 0));

			if (c.moveToFirst()) {
				while (!c.isAfterLast()) {
					String packageName = c.getString(0);
					int receiverCount = c.getInt(1);
					int disabledCount = c.getInt(2);
					int changedCount = c.getInt(3);

					AppPackageInfo api = new AppPackageInfo(pm, packageName,
							receiverCount, disabledCount,
							changedCount);

					appList.add(api);

					if (handler != null) {
						handler.sendMessage(handler.obtainMessage(
								1, api.label));
					}
					c.moveToNext();
				}
			}
			c.close();
		} else {
			try {
				for (String intent : intents) {
					Cursor c = DbAdapter.getInstance()
							.getReceiverSummaryForIntent(intent);
					if (handler != null)
						handler.sendMessage(handler.obtainMessage(
								3, c.getCount(), 0));

					if (c.moveToFirst()) {
						while (!c.isAfterLast()) {
							String packageName = c.getString(0);
							int receiverCount = c.getInt(1);
							int disabledCount = c.getInt(2);
							int changedCount = c.getInt(3);

							AppPackageInfo api = new AppPackageInfo(pm,
									packageName, receiverCount,
									disabledCount, changedCount);

							// List.contains relies on AppPackageInfo.equals. A row it matches is
							// skipped, and the object added from an earlier intent stays as it
							// was.
							if (appList.contains(api)) {
								c.moveToNext();
								continue;
							}

							appList.add(api);

							if (handler != null) {
								handler.sendMessage(handler.obtainMessage(
										1, api.label));
							}
							c.moveToNext();
						}
					}
					c.close();
				}
			} catch (Exception e) {
				Log.e(AppConfig.TAG, "Error: " + e.getMessage());
			}
		}
		// The last code 1 message carries the initializing text instead of an app label.
		if (handler != null)
			handler.sendMessage(handler.obtainMessage(
					1, ctx.getText(
							R.string.initializing).toString()));
		return appList;
	}

	public static void startAutorunService(Context ctx, Bundle extras) {
		Intent intent = new Intent(ctx, AutorunJobIntentService.class);
		if (extras != null)
			intent.putExtras(extras);
		// Any extras are copied into the intent before it is queued through
		// AutorunJobIntentService.enqueueIntent.
		AutorunJobIntentService.enqueueIntent(ctx, intent);
	}

	public static void startPeriodicAlarm(final Context ctx) {
		AlarmManager alarmManager = (AlarmManager) ctx
				.getSystemService(Context.ALARM_SERVICE);
		// Cancelling the cached PendingIntent first clears any schedule left by an earlier call.
		alarmManager.cancel(getPeriodicIntent(ctx));
		// The first trigger is due at once. It then repeats inexactly about every 15 minutes. RTC
		// does not wake a sleeping device.
		alarmManager.setInexactRepeating(AlarmManager.RTC,
				System.currentTimeMillis(), AlarmManager.INTERVAL_FIFTEEN_MINUTES,
				getPeriodicIntent(ctx));
		if (!AppConfig.DEBUG)
			Log.i(AppConfig.TAG, "Periodic alarm is started");
	}

	public static void stopPeriodicAlarm(final Context ctx) {
		AlarmManager alarmManager = (AlarmManager) ctx
				.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(getPeriodicIntent(ctx));
		if (!AppConfig.DEBUG)
			Log.i(AppConfig.TAG, "Periodic alarm is stopped");
	}

	/**
	 * The middle version's watcher: on, OtherReceiver is enabled again (it disables itself while
	 * prevent is off) and autorun.AutorunService is started with the given flags; off, both stop.
	 */
	public static void setWatcherEnabled(final Context ctx, final boolean enabled, final Bundle flags) {
		// DONT_KILL_APP changes the component state without stopping the app's process.
		ctx.getPackageManager().setComponentEnabledSetting(new ComponentName(ctx, OtherReceiver.class),
				enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);
		Intent service = new Intent(ctx, AutorunService.class);
		if (enabled) {
			// Flags reach the service only when enabling. stopService gets a plain intent.
			if (flags != null)
				service.putExtras(flags);
			ctx.startService(service);
		} else {
			ctx.stopService(service);
		}
	}

	private static synchronized PendingIntent getPeriodicIntent(Context ctx) {
		if (periodicAlarmIntent == null) {
			Intent intent = new Intent();
			intent.setAction("com.rs.autorun.PeriodicAlarm");
			// Android 8+ hands an implicit broadcast to no manifest receiver; one aimed at this
			// package still reaches them.
			intent.setPackage(ctx.getPackageName());
			// Request code 0 with FLAG_IMMUTABLE. The result is cached, so every later call,
			// whatever its Context, gets this same object.
			periodicAlarmIntent = PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_IMMUTABLE);
		}
		return periodicAlarmIntent;
	}


	public static void openBuyProVersion(Context ctx) {
		Intent i = new Intent(ctx, BuyProVersionActivity.class);
		// NO_HISTORY keeps the pro screen out of the back stack once the user leaves it. CLEAR_TOP
		// closes activities above an existing instance in the task.
		i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		ctx.startActivity(i);
	}
}
