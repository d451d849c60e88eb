/*
 * Hosts the app list. It builds an AutorunListAdapter and wires row clicks and a context menu to
 * toggle, inspect, manage, uninstall or launch an app. The rows are filled from an AppListLoader
 * registered under id 0 through androidx.h.a.a. A toggle goes through animateToggle, which refuses
 * whitelisted apps unless system apps are allowed and leaves the write to
 * AppActions.ToggleAnimationListener. It also sets pendingStartupUpdate, which makes q() enable or
 * disable AutorunStartupIntentReceiver. The search view feeds the adapter's filter and disables
 * refresh while the user types.
 */
package com.rs.autorun.autorun;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.e.a.r;

import com.rs.autorun.AutorunStartupIntentReceiver;
import com.rs.autorun.MyActionbarActivity;
import com.rs.autorun.R;
import com.rs.autorun.apps.model.AppEntry;
import com.rs.autorun.misc.AppPreferences;
import com.rs.autorun.misc.AutorunPreferencesActivity;
import com.rs.autorun.misc.AutorunUtils;
import com.rs.device.AppConfig;
import com.rs.device.AppIntents;
import com.rs.device.AppUtils;
import com.rs.device.ProStatus;

import java.util.List;

public final class AutorunListFragment extends r implements androidx.h.a.a.a_2 {

    private Context context;
    private AutorunListAdapter adapter;
    /**
     * Set by each toggle request and cleared once q() writes the receiver state, so several
     * toggles lead to a single PackageManager call.
     */
    private boolean pendingStartupUpdate = false;
    /**
     * Holds null instead of an empty string, so the filter shows every app.
     */
    private String searchQuery;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        j().setProgressBarIndeterminateVisibility(false);
        return inflater.inflate(R.layout.frg_list, container, false);
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        n();//enable menu for this fragment
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        context = j();
        if (AppPreferences.getInstance(context).forceEnglish) {
            AppUtils.forceEnglishLocale(context);
        }
        // The object returned by j() is cast to AppCompatActivity here and to MyActionbarActivity
        // for the spinner messages, so it must be both.
        adapter = new AutorunListAdapter((AppCompatActivity) j());
        a(adapter);
        b().setOnCreateContextMenuListener(this);
        b().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final AppEntry app = adapter.getAppAt(position);
                // The row's bottom-left TextView is the one animated and relabelled.
                // pendingStartupUpdate is set even when animateToggle refuses a system app; q()
                // then writes the state unchanged.
                animateToggle(app, view.findViewById(R.id.rBottomLeft));
                pendingStartupUpdate = true;
            }
        });
        ListView listView = b();
        listView.setAlwaysDrawnWithCacheEnabled(true);
        // Rows roll in one after another, each starting half an animation duration after the
        // previous row.
        LayoutAnimationController lac = new LayoutAnimationController(AnimationUtils.loadAnimation(context, R.anim.rolldown), 0.5f);
        listView.setLayoutAnimation(lac);
        // Registers this fragment under loader id 0, the same id reloadApps passes.
        androidx.h.a.a.a(this).a(0, this);
    }

    @Override
    public void c() {
        super.c();
    }

    @Override
    public void p() {
        super.p();
        if (l()) {
            // Without force, reloadApps acts only when the adapter is empty.
            reloadApps(false);
        }
    }

    @Override
    public void q() {
        super.q();
        if (pendingStartupUpdate) {
            // A non-empty map enables AutorunStartupIntentReceiver and an empty one disables it.
            // DONT_KILL_APP keeps this app's process alive across the change.
            final boolean hasEnabledPackages = AutorunUtils.getEnabledPackages(AppPreferences.getInstance(context).systemEnabled, false).size() > 0;
            final int newState = hasEnabledPackages ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
            final ComponentName receiverComponent = new ComponentName(context, AutorunStartupIntentReceiver.class);
            final PackageManager pm = context.getPackageManager();
            pm.setComponentEnabledSetting(receiverComponent, newState, PackageManager.DONT_KILL_APP);
            Log.i(AppConfig.TAG, "Startup receiver state set to: " + hasEnabledPackages);
            pendingStartupUpdate = false;
        }
    }

    @Override
    public void e() {
        super.e();
    }

    @Override
    public void r() {
        super.r();
    }

    @Override
    public void a(final Menu menu,  MenuInflater inflater) {
        super.a(menu, inflater);
        // Cleared first, so the inflate below does not add the items twice.
        menu.clear();
        inflater.inflate(R.menu.autorun, menu);
        // Donate is disabled only for a donor who is also pro.
        if (ProStatus.isDonator && ProStatus.isPro()) {
            menu.findItem(R.id.m_ar_donate).setEnabled(false);
        }
        final MenuItem searchItem = menu.findItem(R.id.m_ar_search);
        final SearchView searchView = (SearchView) searchItem.getActionView();
        if (searchView != null) {
            searchView.setOnQueryTextListener(new SearchView.c() {

                @Override
                public boolean a(String newText) {
                    // Every text change disables refresh and reruns the filter; the close listener
                    // below enables it again.
                    menu.findItem(R.id.m_ar_refresh).setEnabled(false);
                    searchQuery = TextUtils.isEmpty(newText) ? null : newText;
                    adapter.getFilter().filter(searchQuery);
                    return true;
                }
            });
            searchView.setOnCloseListener(new SearchView.b() {

                @Override
                public boolean a() {
                    menu.findItem(R.id.m_ar_refresh).setEnabled(true);
                    return false;
                }
            });
        } else {
            searchItem.setVisible(false);
        }
    }

    @Override
    public boolean a(MenuItem item) {
        super.a(item);
        switch (item.getItemId()) {
            case R.id.m_ar_help:
                j().showDialog(2);
                break;
            case R.id.m_ar_refresh:
                // Forces the reload even when the adapter already holds apps.
                reloadApps(true);
                break;
            case R.id.m_ar_settings:
                a(new Intent(context, AutorunPreferencesActivity.class));
                break;
            case R.id.m_ar_donate:
                AppUtils.openPlayStore(context);
                break;
            default:
                return false;
        }
        return super.a(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.cont_head);
        // Item ids 0 to 4 here are the cases handled in b(MenuItem).
        menu.add(Menu.NONE, 0, Menu.NONE, R.string.cont_disable);
        menu.add(Menu.NONE, 1, Menu.NONE, R.string.cont_more);
        menu.add(Menu.NONE, 2, Menu.NONE, R.string.cont_manage);
        menu.add(Menu.NONE, 3, Menu.NONE, R.string.cont_uninstall);
        menu.add(Menu.NONE, 4, Menu.NONE, R.string.cont_switchto);
    }

    @Override
    public boolean b(MenuItem item) {
        super.b(item);
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        final int itemId = item.getItemId();
        try {
            // The position indexes the adapter's shown list, which may be filtered. If that list
            // has changed so the position no longer exists, getAppAt throws and the toast below
            // reports that the process is gone.
            final AppEntry app = adapter.getAppAt(info.position);
            // targetView is the long-pressed row, so its bottom-left text is the view the toggle
            // animates.
            final View view = info.targetView.findViewById(R.id.rBottomLeft);
            switch (itemId) {
                case 0:
                    animateToggle(app, view);
                    pendingStartupUpdate = true;
                    break;
                case 1:
                    AppActions.showAppDetails(app, (AppCompatActivity) j());
                    break;
                case 2:
                    a(AppIntents.createAppSettingsIntent(app.processName));
                    break;
                case 3:
                    a(AppIntents.createUninstallIntent(app.processName));
                    break;
                case 4:
                    a(AppIntents.getLaunchIntent(context, app.processName));
                    break;
            }
        } catch (final ArrayIndexOutOfBoundsException aioobe) {
            AppUtils.showToastForDuration(b(R.string.pop_nosuchprocess), context, Toast.LENGTH_LONG);
        } catch (final IndexOutOfBoundsException ioobe) {
            AppUtils.showToastForDuration(b(R.string.pop_nosuchprocess), context, Toast.LENGTH_LONG);
        } catch (final Exception e) {
            Log.e(AppConfig.TAG, "Error at context item select item id:" + itemId, e);
        }
        return super.b(item);
    }

    private void animateToggle(final AppEntry app, final View view) {
        // Whitelisted apps can be toggled only while systemEnabled is on; otherwise a toast
        // explains and nothing changes.
        if (!AppPreferences.getInstance(context).systemEnabled && app.whitelisted) {
            AppUtils.showToast(b(R.string.pop_system_app), context);
            return;
        }

        final TextView textView = (TextView) view;
        final Animation fadeOut = AnimationUtils.loadAnimation(context, R.anim.slideout);
        textView.startAnimation(fadeOut);
        // The database write happens in the listener when the slide-out ends, not here.
        fadeOut.setAnimationListener(new AppActions.ToggleAnimationListener(app, textView, context));
    }

    private void reloadApps(boolean force) {
        // Runs only on Honeycomb or later, and only when forced or when the adapter is empty.
        if ((force || adapter.isEmpty()) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)) {
            final AutorunListFragment fragment = this;
            j().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Passes loader id 0, the id registered in c(Bundle).
                    androidx.h.a.a.a(fragment).b(0, fragment);//start background app info fetching
                }
            });
        }
    }

    @Override
    public androidx.h.b.b<List<AppEntry>> a() {
        ((MyActionbarActivity) j()).weakHandler.sendEmptyMessage(0);//display spinner
        // Weak handler message 0 shows the spinner before the AppListLoader is returned.
        return new AppListLoader(context);
    }

    @Override
    public void a(Object apps) {
        // The running map is fetched each time a list arrives, so running labels match that
        // moment.
        adapter.setRunningPackages(com.rs.autorun.misc.AutorunUtils.getRunningProcesses(j()));
        adapter.setApps((List<AppEntry>) apps);
        ((MyActionbarActivity) j()).weakHandler.sendEmptyMessage(1);//hide spinner
    }

    @Override
    public void s_() {
        ((MyActionbarActivity) j()).weakHandler.sendEmptyMessage(0);//display spinner
        // setApps and setRunningPackages ignore null, so the adapter keeps its previous lists
        // here; only setApps' clear() runs.
        adapter.setRunningPackages(null);
        adapter.setApps(null);
        ((MyActionbarActivity) j()).weakHandler.sendEmptyMessage(1);//hide spinner
    }
}
