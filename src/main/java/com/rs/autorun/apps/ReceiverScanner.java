/*
 * Records which broadcast receivers each installed app declares, and which intent actions each one
 * handles, in the app database kept by DbAdapter. It can also list apps that receive the
 * boot-completed broadcast, and it can restore receivers to their default state. refreshPackages
 * compares each installed package's version code with the stored one and sends new or changed
 * packages to checkPackage. On its first call, checkPackage picks how manifests are read: through
 * the asset manager, or straight from the APK as a jar. parseManifestReceivers then walks the
 * manifest's XML and adds each receiver and its actions. Static state (initialized, seenPackages,
 * useManifestParsing, dbPackages) is shared across calls for the life of the process.
 */
package com.rs.autorun.apps;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;

import com.rs.autorun.R;
import com.rs.autorun.manifest.BinaryManifestParser;
import com.rs.autorun.manifest.ManifestReader;
import com.rs.autorun.apps.model.AppEntry;
import com.rs.autorun.apps.model.AppPackageInfo;
import com.rs.autorun.apps.model.ReceiverInfo;
import com.rs.autorun.db.DbAdapter;
import com.rs.autorun.misc.AutorunUtils;
import com.rs.device.AppConfig;
import com.rs.device.AppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarFile;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class ReceiverScanner {
	/**
	 * Package names added when the class loads; nothing in this class reads this list.
	 */
	public static ArrayList<String> ignoredPackages = new ArrayList<String>();
	static boolean initialized;
	/**
	 * Cleared at the start of each refreshPackages run and filled with every package handled there
	 * without an exception; the cleanup pass deletes stored packages that are missing from this
	 * list.
	 */
	private static ArrayList<String> seenPackages = new ArrayList<String>();
	private static boolean running;
	/**
	 * Stays null until the first checkPackage call; after that, true selects asset-manager parsing
	 * and false selects jar parsing for every later package in the process.
	 */
	private static Boolean useManifestParsing;
	/**
	 * Replaced as a whole by loadDbPackages.
	 */
	public static ArrayList<String> dbPackages= new ArrayList<String>();
	
	static {
		ignoredPackages.add("com.rs.autokiller");
		ignoredPackages.add("com.rs.autorun");
		ignoredPackages.add("com.google.android.apps.gtalkservice");
		initialized = false;
		useManifestParsing = null;
	}

    /**
     * The package name comes from activityInfo, or from serviceInfo when that is null; entries
     * with neither are skipped. If a package lookup throws NameNotFoundException, the entry keeps
     * the default icon and an empty label. Any other exception ends the loop, and the entries
     * gathered so far are still returned, deduplicated.
     */
    public static ArrayList<AppEntry> getReceiverApps(PackageManager packageMgr, Drawable defaultIcon,Boolean includeWhiteListed) {
        ArrayList<AppEntry> apps = new ArrayList<AppEntry>();

        try{
            Intent intent = new Intent(Intent.ACTION_BOOT_COMPLETED);
            List<ResolveInfo> resolvedInfo = packageMgr.queryBroadcastReceivers(intent, 0);

            for (ResolveInfo rInfo : resolvedInfo) {
                String targetPackage = "";
                if(rInfo.activityInfo!=null){
                    targetPackage = rInfo.activityInfo.packageName;
                }else if(rInfo.serviceInfo!=null){
                    targetPackage = rInfo.serviceInfo.packageName;
                }

                if(targetPackage.equalsIgnoreCase("")){
                    continue;
                }

                Drawable appIcon = defaultIcon;
                String appName = "";

                try {
                    // Retrieve the app logo:
                    appIcon = packageMgr.getApplicationIcon(targetPackage);
                    // Retrieve the app name:
                    ApplicationInfo ai = packageMgr.getApplicationInfo(targetPackage, PackageManager.GET_META_DATA);
                    appName = packageMgr.getApplicationLabel(ai).toString();

                } catch (final PackageManager.NameNotFoundException e) {
                    Log.w(AppConfig.TAG,"App name not found: " + appName);
                }

                AppEntry app = new AppEntry(appIcon,appName,rInfo);
                // Whitelisted entries are dropped unless the caller asks for them.
                if(includeWhiteListed || !app.whitelisted){
                    apps.add(app);
                }


            }

        } catch (Exception e) {
            Log.e(AppConfig.TAG, "Error at getInstalledApps: "+e.getMessage());
        }

        return distinctApps(apps);
    }

    /**
     * Keeps the first entry for each processName and preserves input order; for example, entries
     * with process names a, a, b give two entries, the first a and then b.
     */
    private static ArrayList<AppEntry> distinctApps(ArrayList<AppEntry>apps){
        Set<String> uniquePackages = new HashSet<String>();
        ArrayList<AppEntry> uniqueApps = new ArrayList<AppEntry>();
        for (AppEntry app : apps) {

            if (uniquePackages.add(app.processName))
                uniqueApps.add(app);
        }

        return uniqueApps;
    }

    public static synchronized void refreshPackages(Context context, Handler listener) {
        // Runs at most once per process; PackageChangeReceiver clears initialized to rescan.
        // Synchronized, so a rescan and a load never scan at the same time.
        if(initialized){
            return;
        }

        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> packages = pm
                .getInstalledApplications(0);

        // Maps each stored package name to its stored version code; both passes below read this
        // snapshot, taken before any writes.
        HashMap<String, Integer> allFromDb = AutorunUtils.loadAllEntries();
        String progressText = context.getText(R.string.initializing).toString();
        String cleanupText = context.getText(R.string.cleanup).toString();
        long startTime = SystemClock.elapsedRealtime();
        if (!AppConfig.RELEASE) {
            Log.i(AppConfig.TAG,"start integrity check: "
                    + (SystemClock.elapsedRealtime() - startTime));
        }

        if (listener != null) {
            // Message 3 carries the total count in arg1, and each loop iteration then sends one
            // message 1, so a listener can count progress up to that total.
            listener.sendMessage(listener.obtainMessage(3,
                    packages.size(), 0));
        }

        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);

        // When forceReload is true, every package has its receivers cleared and rescanned.
        // Otherwise only new packages, or packages whose stored version code differs, are scanned;
        // for example, stored 5 and installed 6 leads to updateVersion, removeReceivers and a
        // rescan, while equal codes cause no database write.
        final boolean forceScan = prefs.getBoolean("forceReload", false);
        seenPackages.clear();

        // A single transaction wraps all writes of this pass; per-package exceptions are caught
        // inside the loop, so the transaction is still marked successful.
        DbAdapter.getInstance().database.beginTransaction();
        for (ApplicationInfo appInfo : packages) {
            Log.i(AppConfig.TAG,"checking application: " + appInfo.packageName);
            if (appInfo != null) {
                try {
                    String packageName = appInfo.packageName;
                    int versionCode = AppUtils.getVersionCode(
                            context.getPackageManager(), packageName);
                    if (forceScan) {
						// insert changed to db, and if we havent seen that
						// package before, force update db for it
						if (allFromDb.containsKey(packageName)) {
							if (allFromDb.get(packageName).intValue() != versionCode) {
								DbAdapter.getInstance().updateVersion(packageName,
										versionCode);
							}
						} else {
							DbAdapter.getInstance().addInstalled(packageName, versionCode);
						}
						DbAdapter.getInstance().removeReceivers(packageName);
                        ReceiverScanner.checkPackage(context, appInfo);
					} else { 
						if (allFromDb.containsKey(packageName)) { 
							if (allFromDb.get(packageName).intValue() != versionCode) { 
								DbAdapter.getInstance().updateVersion(packageName, versionCode); 
								DbAdapter.getInstance().removeReceivers(packageName); 
								ReceiverScanner.checkPackage(context, appInfo);
							}
						} else { 
							DbAdapter.getInstance().addInstalled(packageName, versionCode); 
							ReceiverScanner.checkPackage(context, appInfo); 
						} 
					} 
					// This line is reached only when nothing above threw, so a package that fails
					// earlier counts as unseen and its stored rows are removed in the cleanup
					// pass.
					seenPackages.add(packageName); 
				} catch (Exception e) { 
					Log.e(AppConfig.TAG,"Error at refreshAllPackageInfo 1: " + e.getMessage()); 
				} 
			} 

            if (listener != null) {
                listener.sendMessage(listener.obtainMessage(
                        1,progressText));
            }
        }
        DbAdapter.getInstance().database.setTransactionSuccessful();
        DbAdapter.getInstance().database.endTransaction();

        if (!AppConfig.RELEASE) {
            Log.i(AppConfig.TAG,"end integrity check: "
                    + (SystemClock.elapsedRealtime() - startTime));
        }

        if (!AppConfig.RELEASE) {
            Log.i(AppConfig.TAG,
                    "start db check: " + (SystemClock.elapsedRealtime() - startTime));
        }
        if (listener != null) {

            listener.sendMessage(listener.obtainMessage(3,
                    allFromDb.size(), 0));
        }
        DbAdapter.getInstance().database.beginTransaction();
        // Only packages in the earlier snapshot are checked, so packages inserted during the first
        // pass are never considered here.
        for (String packageName : allFromDb.keySet()) {
            try {
                if (!seenPackages.contains(packageName)) {
                    Log.i(AppConfig.TAG,"delete from db: " + packageName);
                    DbAdapter.getInstance().removeInstalled(packageName);
                    DbAdapter.getInstance().removeReceivers(packageName);
                }
            } catch (Exception e) {
                Log.e(AppConfig.TAG,"Error at refreshAllPackageInfo 2: " + e.getMessage());
            }

            if (listener != null) {
                listener.sendMessage(listener.obtainMessage(
                        1, cleanupText));
            }
        }
        DbAdapter.getInstance().database.setTransactionSuccessful();
        DbAdapter.getInstance().database.endTransaction();

        if (!AppConfig.RELEASE) {
            Log.i(AppConfig.TAG,"end db check: " + (SystemClock.elapsedRealtime() - startTime));
        }

        // Set only after both passes finish; if an exception escapes earlier, the flag stays false
        // and the next call scans again.
        initialized = true;
    }
	/**
	 * Receivers for the package are expected to have been removed before this call, because
	 * parsing only adds rows.
	 */
	private static void checkPackage(Context ctx, ApplicationInfo app) {
		running = false;

		// The probe parses this app's own manifest through the asset manager, and manifest parsing
		// is chosen only if that returns true. The probe also writes this app's own receivers to
		// the database.
		if (useManifestParsing == null) {
			ApplicationInfo ownInfo = ctx.getApplicationInfo();
			ManifestSource ms = openManifest(ctx, ownInfo.packageName);
			useManifestParsing = parseManifestReceivers(ctx, ownInfo, ms);
			Log.i(AppConfig.TAG,"-----"
					+ (useManifestParsing ? "manifest" : "jar")
					+ " parsing method selected-----");
		}

		ManifestSource ms = null;
		if (useManifestParsing) {
			ms = openManifest(ctx, app.packageName);
		} else {
			ms = openJarManifest(app);
		}
		parseManifestReceivers(ctx, app, ms);
	}

	/**
	 * Opens the compiled manifest of the target package through that package's own context. On
	 * either exception the parser stays null, and parseManifestReceivers then returns false
	 * without reading anything.
	 */
	private static ManifestSource openManifest(Context ctx, String packageName) {
		ManifestSource ms = new ManifestSource();

		try {
			ctx = ctx.createPackageContext(packageName, 0);
			AssetManager am = ctx.getAssets();
			ms.parser = am.openXmlResourceParser("AndroidManifest.xml");
		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (PackageManager.NameNotFoundException ex) {
			ex.printStackTrace();
		}

		return ms;
	}

	/**
	 * Reads the AndroidManifest.xml entry from the APK at sourceDir through a ManifestReader held
	 * by a BinaryManifestParser. The jar and stream are kept in the ManifestSource so the finally
	 * block in parseManifestReceivers can close them.
	 */
	private static ManifestSource openJarManifest(ApplicationInfo info) {
		ManifestSource ms = new ManifestSource();

		try {
			ms.parser = new BinaryManifestParser();
			ms.jar = new JarFile(info.sourceDir);
			ms.stream = ms.jar.getInputStream(ms.jar
					.getEntry("AndroidManifest.xml"));
			BinaryManifestParser binaryParser = (BinaryManifestParser) ms.parser;
			InputStream stream = ms.stream;
			binaryParser.close();
			if (stream != null) {
				binaryParser.reader = new ManifestReader(stream);
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return ms;
	}

	/**
	 * Returns true only when the name from the last receiver tag resolved to a non-empty string.
	 * Either way it closes the parser, stream and jar held by ms.
	 */
	private static boolean parseManifestReceivers(Context ctx,
			ApplicationInfo info, ManifestSource ms) {
		boolean ret = false;
		String receiverName = null;

		if (info == null || ms.parser == null) {
			return false;
		}

		final String pkgName = info.packageName;

		int eventType;
		long entryId = 0;
		boolean isReceiver = false;
		boolean isEnabled = false;

		try {
			// Moves from the initial start-document state to the first real event before the loop
			// reads the event type.
			ms.parser.next();

			eventType = ms.parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {

				if (eventType == XmlPullParser.START_TAG) {
					if (ms.parser.getName().equalsIgnoreCase("receiver")) {
						// receiver, grab name attribute, in case its not a full
						// name
						isReceiver = true;

						receiverName = ms.parser
								.getAttributeValue(
										"http://schemas.android.com/apk/res/android",
										"name");
						// When the android:name lookup gives nothing, each attribute value is
						// matched against the names of the package's declared receivers, including
						// disabled ones. The first receiver whose full name ends with one of those
						// values is used; for example, ".BootReceiver" matches
						// "com.x.BootReceiver".
						if (receiverName == null) {
							ActivityInfo[] receiverInfos;
							int i, max;

							receiverInfos = ctx.getPackageManager()
									.getPackageInfo(
											pkgName,
											PackageManager.GET_RECEIVERS
													| PackageManager.GET_DISABLED_COMPONENTS)
									.receivers;
							for (i = 0, max = receiverInfos.length; i < max; i++) {
								if (receiverInfos[i] != null) {
									for (int j = ms.parser.getAttributeCount() - 1; j >= 0; --j) {
										String attributeValue = ms.parser
												.getAttributeValue(j);
										if (receiverInfos[i].name
												.endsWith(attributeValue)) {
											receiverName = receiverInfos[i].name;
											break;
										}
									}
								}

								if (receiverName != null) {
									break;
								}
							}

						}

						// Names are made fully qualified with the package name: in package com.x,
						// ".Boot" and "Boot" both become "com.x.Boot", while a name with an inner
						// dot is kept as it is.
						if (receiverName != null) {
							if (receiverName.startsWith(".")) {
								String oldName = receiverName;
								receiverName = String.format("%s%s", pkgName, oldName);

								if (!AppConfig.RELEASE) {
									Log.i(AppConfig.TAG,
											String.format(
													"receiverName corrected from '%s' to '%s'",
													oldName, receiverName));
								}
							} else if (!receiverName.contains(".")) {
								String oldName = receiverName;
								receiverName = String.format("%s.%s", pkgName, oldName);

								if (!AppConfig.RELEASE) {
									Log.i(AppConfig.TAG,
											String.format(
													"receiverName corrected from '%s' to '%s'",
													oldName, receiverName));
								}
							}

							// This is the default declared in the manifest, which is true when the
							// enabled attribute is absent.
							isEnabled = true;
							// get "enabled" attribute
							if (ms.parser instanceof XmlResourceParser) {
								isEnabled = ((XmlResourceParser) ms.parser)
										.getAttributeBooleanValue(
												"http://schemas.android.com/apk/res/android",
												"enabled", true);
							} else if (ms.parser instanceof BinaryManifestParser) {
								boolean result = true;
								BinaryManifestParser binaryParser = (BinaryManifestParser) ms.parser;
								int index = binaryParser
										.findAttribute(
												"http://schemas.android.com/apk/res/android",
												"enabled");

								if (index != -1) {
									// The type word sits at offset+3 and the raw data at offset+4
									// in the attributes array; for an int-typed value, any nonzero
									// data counts as enabled.
									int offset = binaryParser.getAttributeOffset(index);
									int type = binaryParser.attributes[offset + 3];
									// only boolean/integer typed values carry the flag in the data word
									if (type >= TypedValue.TYPE_FIRST_INT && type <= TypedValue.TYPE_LAST_INT) {
										int data = binaryParser.attributes[offset + 4];
										result = data != 0;
									}
								}
								isEnabled = result;
							}

							// check defaults / current enable state
							boolean currentEnabled = AppUtils
									.isComponentEnabled(ctx, pkgName, receiverName,
											isEnabled);

							// add the receiver to the db
							entryId = DbAdapter.getInstance().addReceiver(
									pkgName, receiverName, isEnabled, currentEnabled);
						}
					}
				}

				// Actions are recorded only between a receiver's start and end tags, so actions
				// declared under activities or services are ignored.
				if (isReceiver && eventType == XmlPullParser.START_TAG
						&& ms.parser.getName().equalsIgnoreCase("action")) {
					if (isReceiver) {
						String actionName = ms.parser
								.getAttributeValue(
										"http://schemas.android.com/apk/res/android",
										"name");
						DbAdapter.getInstance().addIntent(actionName, entryId);
					}
				}

				if (eventType == XmlPullParser.END_TAG
						&& ms.parser.getName().equalsIgnoreCase("receiver")) {
					isReceiver = false;
				}

				eventType = ms.parser.next();
			}
		} catch (IOException e) {
			Log.e(AppConfig.TAG,"IOException Error at parsePackageXmlIntoDb: " + e.getMessage());
		} catch (XmlPullParserException e) {
			Log.e(AppConfig.TAG,"XmlPullParserException Error at parsePackageXmlIntoDb: " + e.getMessage());
		} catch (Exception e) {
			Log.e(AppConfig.TAG, "Error at parsePackageXmlIntoDb: " + e.getMessage(), e);
		} finally {
			// Runs on success and on failure alike, releasing whichever resources the chosen open
			// method set up.
			if (ms.parser != null) {
				if (ms.parser instanceof XmlResourceParser) {
					((XmlResourceParser) ms.parser).close();
				}

				if (ms.parser instanceof BinaryManifestParser) {
					((BinaryManifestParser) ms.parser).close();
				}
			}

			try {
				if (ms.stream != null) {
					ms.stream.close();
				}
				if (ms.jar != null) {
					ms.jar.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}

		if (receiverName != null) {
			ret = !receiverName.equalsIgnoreCase("");
		}

		return ret;
	}

	/**
	 * For each app, it reloads the app's receivers and calls restoreDefault on each one, counting
	 * those that return true. It sends message 3 with the list size, message 2 with each app's
	 * label, and message 4 with the total restored count. A null list sends nothing, but a
	 * non-null list needs a non-null handler.
	 */
	public static void applyToggles(Context ctx,
			List<AppPackageInfo> changedAppList, Handler progressListener) {
		if (changedAppList != null) {
			progressListener.sendMessage(progressListener.obtainMessage(
					3, changedAppList.size(), 0));
			int componentsChanged = 0;

			for (AppPackageInfo app : changedAppList) {
				progressListener.sendMessage(progressListener
						.obtainMessage(2, app.label));
				boolean didRestore = false;
				int count = 0;

				app.getReceivers(ctx);
				for (ReceiverInfo receiverInfo : app.receivers.values()) {
					didRestore = receiverInfo.restoreDefault();

					if (didRestore) {
						++count;
						AutorunUtils.updateAppEntry(ctx,
								receiverInfo.packageName);
					}
				}

				if (count > 0) {
					// The package entry is refreshed once more after its receivers, and only if at
					// least one was restored.
					AutorunUtils.updateAppEntry(ctx, app.packageName);
				}

				componentsChanged += count;
			}

			progressListener.sendMessage(progressListener.obtainMessage(
					4, componentsChanged, 0));
		}
	}

    /**
     * Replaces dbPackages with column 0 of every row from getChangedReceivers, keeping any
     * duplicates, and returns the row count. The cursor is closed before returning.
     */
    public static int loadDbPackages(){
        int packageCount = 0;
        dbPackages.clear();
        Cursor cur = DbAdapter.getInstance().getChangedReceivers();
        if (cur.moveToFirst()) {
            while (cur.isAfterLast() == false) {
                ++packageCount;
                String pkg = cur.getString(0);

                dbPackages.add(pkg);
                cur.moveToNext();
            }
        }
        cur.close();
        return packageCount;
    }

	/**
	 * Groups a parser with the jar and stream behind it; openManifest sets only the parser, so the
	 * other two fields stay null there.
	 */
	static final class ManifestSource {
		public InputStream stream = null;
		public XmlPullParser parser = null;
		public JarFile jar = null;
	}
}
