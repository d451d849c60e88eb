/*
 * Builds a filtered, sorted package list on a background thread through the androidx loader
 * lifecycle. Each load refreshes receiver data through ReceiverScanner, reuses or rebuilds a
 * static AppPackageInfo cache shared by all AppLoader instances, copies the entries that pass this
 * instance's filterMode, the show-system-apps preference and a non-zero receiver count, then
 * orders them by the static sortOrder. onStartLoading redelivers the kept result and forces a load
 * when none exists or content changed; onReset drops the result and unregisters the package
 * receiver.
 */
package com.rs.autorun.apps;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import com.rs.autorun.apps.model.AppPackageInfo;
import com.rs.autorun.freeze.PackageFreezer;
import com.rs.autorun.misc.AppPreferences;
import com.rs.autorun.misc.AutorunUtils;
import com.rs.device.AppConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AppLoader extends AsyncTaskLoader<List<AppPackageInfo>> {

    /**
     * Shared by every loader and read at each load: 0 sorts by name, 1 by install date, 2 by last
     * update, and any other value keeps cache order.
     */
    public static int sortOrder = 0;

    private final Context context;
    private final int filterMode;
    private final List<String> intents;
    private final Handler handler;

    private List<AppPackageInfo> apps;
    private PackageChangeReceiver packageReceiver;

    /**
     * Static so the scan outlives a single loader; rebuilt only when the check in loadApps asks
     * for it.
     */
    static ArrayList<AppPackageInfo> cachedApps;
    private static List<String> lastIntents;

    public AppLoader(
            final Context context, final int filterMode,
            final List<String> intents, final Handler handler) {
        super(context);

        this.context = context;
        this.filterMode = filterMode;
        this.intents = intents;
        this.handler = handler;
    }

    private List<AppPackageInfo> loadApps() {
        List<AppPackageInfo> apps;
        try {
            ReceiverScanner.refreshPackages(context, handler);

            // lastIntents is compared by reference, so a new list holding the same actions still
            // rebuilds; mode 3 rebuilds on every load, and an empty cache is retried on every
            // load.
            if (lastIntents != intents ||
                    cachedApps == null || cachedApps.size() == 0 ||
                    filterMode == 3) {
                cachedApps = AutorunUtils.loadApps(intents, context, handler);
                lastIntents = intents;
            }

            // A fresh list per load keeps the filtering below from altering the shared cache.
            // Example, mode 3 with cache [system app with 3 receivers, user app with 0, user app
            // with 2]: the first is skipped by the mode, the second by the receiver check, so only
            // the third is returned.
            apps = new ArrayList<AppPackageInfo>();
            for (final AppPackageInfo pkgInfo : cachedApps) {
                switch (filterMode) {
                    case 1:
                        // frozen packages only
                        if (!PackageFreezer.isFrozen(pkgInfo.packageName)) {
                            continue;
                        }
                        break;
                    case 2:
                        // packages with receivers changed from their first state only
                        if (!(pkgInfo.changedCount > 0)) {
                            continue;
                        }
                        break;
                    case 3:
                        // non-system packages only
                        if (pkgInfo.systemApp) {
                            continue;
                        }
                        break;
                    case 4:
                        // system packages only
                        if (!pkgInfo.systemApp) {
                            continue;
                        }
                        break;
                }

                // Checked after the mode, so mode 4 with showSystemApps off always yields an empty
                // list.
                if (pkgInfo.systemApp && !AppPreferences.getInstance(context).showSystemApps)
                    continue;

                if (pkgInfo.receiverCount != 0) {
                    apps.add(pkgInfo);
                }
            }
        } catch (final Exception ex) {
            Log.e(AppConfig.TAG, "Error at loadInBackground: " + ex.getMessage());
            // The null result reaches deliverResult; since apps stays null, the next
            // onStartLoading forces another load.
            return null;
        }

        try {
            switch (sortOrder) {
                case 0:
                    Collections.sort(apps, new AppPackageInfo.NameComparator());
                    break;
                case 1:
                    Collections.sort(apps, new AppPackageInfo.InstallDateComparator());
                    break;
                case 2:
                    Collections.sort(apps, new AppPackageInfo.LastUpdatedComparator());
                    break;
            }
        } catch (final Exception ex) {
            // A failed sort is only logged; the filtered list is still returned in cache order.
            Log.e(AppConfig.TAG, "Error at loadInBackground: " + ex.getMessage());
        }
        return apps;
    }

    @Override
    public List<AppPackageInfo> loadInBackground() {
        return loadApps();
    }

    @Override
    public void deliverResult(final List<AppPackageInfo> apps) {
        setApps(apps);
    }

    private void setApps(final List<AppPackageInfo> apps) {
        this.apps = apps;
        if (isStarted())
            super.deliverResult(apps);
    }

    @Override
    public void onStartLoading() {
        //Deliver the cached result if one exists
        if (this.apps != null)
            setApps(this.apps);
        if (packageReceiver == null)
            packageReceiver = new PackageChangeReceiver(this);
        // takeContentChanged clears the pending-change flag as it reads it, so one change triggers
        // one forced load.
        if (takeContentChanged() || this.apps == null)
            forceLoad();
    }

    @Override
    public void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onReset() {
        super.onReset();
        cancelLoad();
        if (this.apps != null) {
            this.apps = null;
        }
        if (packageReceiver != null) {
            getContext().unregisterReceiver(packageReceiver);
            packageReceiver = null;
        }
    }
}
