/*
 * Builds the app list for the loader base class: loadApps asks ReceiverScanner for apps found
 * through the package manager, with a shared fallback icon and the user's show-system-apps
 * preference, and sorts them by label. d returns that list, and a passes a finished result to
 * deliverResult.
 */
package com.rs.autorun.autorun;

import android.content.Context;
import android.util.Log;

import com.rs.autorun.R;
import com.rs.autorun.apps.ReceiverScanner;
import com.rs.autorun.apps.model.AppEntry;
import com.rs.autorun.misc.AppPreferences;
import com.rs.device.AppConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AppListLoader extends androidx.h.b.a {
    private List<AppEntry> apps;
    private final Context context;

    @Override
    public final void a(Object result) {
	deliverResult((List) result);
    }

    @Override
    public final Object d() {
	return loadApps();
    }

    public AppListLoader(Context context) {
	super(context);
	this.context = context;
    }

    /**
     * Returns null, not an empty list, when the scan throws. The error is only logged and the sort
     * is skipped, so the null passes through to the caller.
     */
    private List<AppEntry> loadApps() {
	ArrayList<AppEntry> entries = null;

	try {
	    entries =
		    ReceiverScanner.getReceiverApps(context.getPackageManager(),
			    context.getResources().getDrawable(R.drawable.icon_apps),
			    AppPreferences.getInstance(context).showSystemApps);
	} catch (Exception e) {
	    Log.e(AppConfig.TAG, "Error at getProcesses");
	}

	if (entries != null) Collections.sort(entries, new AppEntry.LabelComparator());
	return entries;
    }

    private void deliverResult(List<AppEntry> apps) {
	if (i_2) super.a(apps);
    }

    @Override
    public final void f() {
	if (apps != null) deliverResult(apps);

	if (m() || apps == null) h();
    }

    @Override
    public final void j() {
	g();
    }

    @Override
    public final void l() {
	super.l();
	g();
    }
}
