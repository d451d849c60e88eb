/*
 * Lists installed apps that declare broadcast receivers and offers per-app actions through a
 * long-press context menu and a quick-action menu. loadApps hands loading to a LoadAppsTask.
 * loadReceivers rebuilds the app list from ReceiverRegistry counts, records the running packages
 * and sorts by name, and bindRow fills each list row from an AppInfo. Progress of the package scan
 * and list build is posted to a UiHandler through the shared handler field. Details, restore
 * prompts, filter and help are shown as numbered dialogs on the hosting activity, and a full
 * restore runs RestoreRunnable on a background thread.
 */
package com.rs.autorun.receiver;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.rs.autorun.ActionbarActivity;
import com.rs.autorun.R;
import com.rs.autorun.apps.ReceiverScanner;
import com.rs.autorun.apps.model.ReceiverInfo;
import com.rs.autorun.misc.AutorunPreferencesActivity;
import com.rs.autorun.misc.AutorunSettings;
import com.rs.autorun.misc.AutorunUtils;

import model.AppInfo;
import model.AppNameComparator;
import com.rs.device.AppConfig;
import com.rs.device.ProStatus;
import helper.UiHelper;
import quickaction.QuickActionItem;
import quickaction.QuickActionMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ReceiverFragment extends SherlockListFragment {

    // quickaction ids
    private final int actionRestore = 0;
    /**
     * The ids follow the order in which items are added to the context menu and to the
     * quick-action menu, from 0 for restore to 4 for switch-to.
     */
    private final int actionMore = actionRestore + 1;
    private final int actionManage = actionRestore + 2;
    private final int actionUninstall = actionRestore + 3;
    private final int actionSwitchTo = actionRestore + 4;
    private PackageManager packageManager;
    ProgressDialog progressDialog = null;
    /**
     * Raw list of AppInfo; loadReceivers assigns a new, sorted list here rather than filling the
     * existing one.
     */
    ArrayList apps = null;
    AppListAdapter adapter;
    int lastPosition = -1;
    boolean loaded = false;
    Context mContext;
    QuickActionMenu quickActions;
    LayoutInflater mInflater;
    /**
     * Filled by loadReceivers from AutorunUtils.getRunningProcesses; bindRow only checks whether a
     * package name is among its keys.
     */
    HashMap runningPackages;
    /**
     * While false, an empty adapter makes loadApps start another load on each resume.
     */
    boolean retryOnEmpty = false;
    protected AppInfo appInfo;
    public ArrayList filterIntents;

    /**
     * buildAppList sends message 3 with the total count and message 1 with each app label.
     * ReceiverScanner.refreshPackages also receives this handler.
     */
    Handler handler = new UiHandler(this);

    /**
     * The layout is inflated without attaching it to the container, because the fragment framework
     * attaches the returned view. The five quick-action items are added in the same order as the
     * action ids.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.receivers, container, false /*
         * attachToRoot
		 */);

        quickActions = new QuickActionMenu(getActivity());
        QuickActionItem restoreItem = new QuickActionItem();
        restoreItem.setTitle(getString(R.string.cont_restore));
        restoreItem.setIcon(getResources().getDrawable(R.drawable.ic_qa_restore_all));

        QuickActionItem moreInfoItem = new QuickActionItem();
        moreInfoItem.setTitle(getString(R.string.cont_more));
        moreInfoItem.setIcon(getResources().getDrawable(R.drawable.ic_qa_more_info));

        QuickActionItem manageItem = new QuickActionItem();
        manageItem.setTitle(getString(R.string.cont_manage));
        manageItem.setIcon(getResources().getDrawable(R.drawable.ic_qa_app_details));

        QuickActionItem uninstallItem = new QuickActionItem();
        uninstallItem.setTitle(getString(R.string.cont_uninstall));
        uninstallItem.setIcon(getResources().getDrawable(R.drawable.ic_qa_uninstall_app));

        QuickActionItem switchToItem = new QuickActionItem();
        switchToItem.setTitle(getString(R.string.cont_switchto));
        switchToItem.setIcon(getResources().getDrawable(R.drawable.ic_qa_switch_to_app));

        quickActions.addItem(restoreItem);
        quickActions.addItem(moreInfoItem);
        quickActions.addItem(manageItem);
        quickActions.addItem(uninstallItem);
        quickActions.addItem(switchToItem);

        // The listener is given this fragment so it can act on the list from outside the fragment.
        quickActions.addListener(new QuickActionListener(this));

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag onCreateOptionsMenu and onOptionsItemSelected are never called for
        // this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Guards against loading while the fragment is not attached, since loading uses the
        // activity and its context.
        if (this.isAdded()) {
            loadApps(false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // mContext is first set here, so settings lookups, toasts and loadReceivers depend on this
        // method having run.
        mContext = getActivity();

        // prepare defaults on first launch
        if (AutorunSettings.get(mContext).restoreOnOpen)
            UiHelper.prepareDefaults(mContext);

        packageManager = getActivity().getPackageManager();
        mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        apps = new ArrayList();
        adapter = new AppListAdapter(this, getActivity(), apps);
        // Registering the list makes a long press on a row call onCreateContextMenu, and the menu
        // info then carries the row position.
        setListAdapter(adapter);
        registerForContextMenu(getListView());

        // cache all apps
        UiHelper.refreshCache(mContext, true);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first drops any items already in the menu, so only the receiver menu is shown.
        menu.clear();
        inflater.inflate(R.menu.receiver, menu);
        ProStatus.isPro();

        // the donate item is disabled whatever the licence state
        menu.findItem(R.id.m_re_donate).setEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Dialog numbers are resolved by the activity: 6 is the restore prompt, 7 the filter and 4
        // help. Handled items return the superclass result, and unknown ids return false.
        switch (item.getItemId()) {
            case R.id.m_re_restore:
                // prompt
                getActivity().showDialog(6);
                break;
            case R.id.m_re_refresh:
                // redraw and fetch again
                getListView().invalidate();
                // Passing true bypasses the loaded and empty checks in loadApps, so a fetch always
                // starts.
                loadApps(true);
                break;

            case R.id.m_re_filter:
                getActivity().showDialog(7);
                break;
            case R.id.m_re_help:
                getActivity().showDialog(4);
                break;
            case R.id.m_re_settings:
                startActivity(new Intent(mContext, AutorunPreferencesActivity.class));
                break;

            case R.id.m_re_donate:
                UiHelper.openDonate(mContext);
                break;
            default:
                return false;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.cont_head);
        menu.add(Menu.NONE, actionRestore, Menu.NONE, R.string.cont_restore);
        menu.add(Menu.NONE, actionMore, Menu.NONE, R.string.cont_more);
        menu.add(Menu.NONE, actionManage, Menu.NONE, R.string.cont_manage);
        menu.add(Menu.NONE, actionUninstall, Menu.NONE, R.string.cont_uninstall);
        menu.add(Menu.NONE, actionSwitchTo, Menu.NONE, R.string.cont_switchto);
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // info.position is the long-pressed row's index in the adapter.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        // ArrayIndexOutOfBoundsException is a subclass of IndexOutOfBoundsException, so both show
        // the same toast when the position lies outside the adapter's items. Any other failure is
        // only logged.
        try {
            AppInfo app = adapter.getItem(info.position);

            switch (item.getItemId()) {
                case actionRestore: {
                    // restoreReceivers returns how many receivers it restored, and that number is
                    // formatted into the toast, e.g. "3" for three.
                    int restored = app.restoreReceivers(mContext, true);
                    UiHelper.showToast(String.format(getString(R.string.pop_n_receivers_restored), restored), mContext);
                    break;
                }

                case actionMore: {
                    showAppDetails(app);
                    break;
                }

                case actionManage: {
                startActivity(UiHelper.appDetailsIntent(app.packageName));
                    break;
                }

                case actionUninstall: {
                    startActivity(UiHelper.uninstallIntent(app.packageName));
                    break;
                }
                case actionSwitchTo: {
                    startActivity(UiHelper.switchToIntent(mContext, app.packageName));
                    break;
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            UiHelper.showToast(getString(R.string.pop_nosuchprocess), Toast.LENGTH_LONG, mContext);
        } catch (IndexOutOfBoundsException e) {
            UiHelper.showToast(getString(R.string.pop_nosuchprocess), Toast.LENGTH_LONG, mContext);
        } catch (Exception e1) {
            Log.e(AppConfig.LOG_TAG, "Error at context item select item id:" + item.getItemId(), e1);
        }

        return super.onContextItemSelected(item);
    }

    /**
     * The details are written into static fields on ActionbarActivity, which dialog 5 displays.
     * The shared customView is cleared before reuse so rows from an earlier app do not pile up.
     */
    void showAppDetails(AppInfo app) {
        // app info
        ActionbarActivity.dialogIcon = app.icon;
        ActionbarActivity.dialogTitle = app.label + " " + getString(R.string.dialog_details);
        ActionbarActivity.dialogMessage = "Name: " + app.label + "\n\n";
        ActionbarActivity.dialogMessage += "Package: " + app.packageName + "\n\n";
        ActionbarActivity.dialogMessage += app.receiverCount.toString() + " receiver(s): ";
        // package receivers
        if (ActionbarActivity.customView == null)
            ActionbarActivity.customView = new ScrollView(mContext);
        else
            ActionbarActivity.customView.removeAllViews();

        // A ScrollView may hold only one direct child, so the summary text and all receiver rows
        // go into this single vertical layout.
        LinearLayout scrollContent = new LinearLayout(mContext);
        scrollContent.setOrientation(LinearLayout.VERTICAL);
        TextView info = new TextView(mContext);
        info.setText(ActionbarActivity.dialogMessage);
        info.setTextColor(Color.WHITE);

        scrollContent.addView(info);

        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The map is a HashMap, so receivers appear in no particular order.
        HashMap<String, ReceiverInfo> receivers = app.getReceivers(mContext);

        TextView tv;
        // for each receiver
        for (ReceiverInfo receiver : receivers.values()) {
            tv = new TextView(mContext);
            tv.setText("\n" + receiver.className + "\n");
            tv.setTextColor(Color.WHITE);
            tv.setSingleLine();
            tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            // A limit of -1 repeats the marquee forever; the marquee only scrolls while the view
            // is selected, hence setSelected(true).
            tv.setMarqueeRepeatLimit(-1);
            tv.setSelected(true);
            layout.addView(tv, ViewGroup.LayoutParams.WRAP_CONTENT);

            // add receiver views
            ArrayList<View> detailViews = receiver.buildDetailViews(mContext);
            for (View v : detailViews) {
                layout.addView(v);
            }
        }
        scrollContent.addView(layout);
        ActionbarActivity.customView.addView(scrollContent);
        // show dialog
        getActivity().showDialog(5);
    }

    /**
     * The cancelable horizontal progress dialog is shown on the UI thread before the work starts
     * on a thread named ProcessRestoreBackground. The dialog is kept in the progressDialog field
     * so code outside this method can reach it.
     */
    public final void restoreAllReceivers() {
        RestoreRunnable restoreRunnable = new RestoreRunnable(this);

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(true);
        progressDialog.setMessage(getString(R.string.dialog_restore_receivers));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgress(0);

        progressDialog.show();

        new Thread(null, restoreRunnable, "ProcessRestoreBackground").start();
    }

    /**
     * A load starts when nothing has loaded yet, on an explicit refresh, or when the adapter is
     * empty and retryOnEmpty is false.
     */
    public final void loadApps(boolean refresh) {
        if (!loaded || refresh || (adapter.isEmpty() && !retryOnEmpty))
            new LoadAppsTask(this).execute();
    }

    // collects the apps with receivers, the running packages and sorts the list
    void loadReceivers(ArrayList intents) {
        // Every failure is caught and logged. Fields assigned before the failing step keep their
        // new values and later ones keep their old values; for example, if getRunningProcesses
        // throws, apps is new but runningPackages is not.
        try {
            long start = SystemClock.elapsedRealtime();
            // A null intent list triggers a full package-info refresh first, and progress is
            // reported through the handler.
            if (intents == null) {
                ReceiverScanner.refreshPackages(mContext, handler);
                Log.i(AppConfig.LOG_TAG, "refreshAllPackageInfo: " + (SystemClock.elapsedRealtime() - start));
            }
            long loadStart = SystemClock.elapsedRealtime();
            // countReceivers yields package-name to receiver-count pairs, which buildAppList turns
            // into filtered AppInfo entries.
            apps = buildAppList(ReceiverRegistry.countReceivers(intents));
            Log.i(AppConfig.LOG_TAG, "load all info: " + (SystemClock.elapsedRealtime() - loadStart));
            runningPackages = AutorunUtils.getRunningProcesses(getActivity());
            Log.i(AppConfig.LOG_TAG, apps.size() + " apps with receivers recognized");
            // Sorting happens after filtering, so only the visible apps are ordered by
            // AppNameComparator.
            Collections.sort(apps, new AppNameComparator());
        } catch (Exception e) {
            Log.e(AppConfig.LOG_TAG, "Error at getProcesses: " + e.getMessage());
        }
    }

    /**
     * The name, running, count and system views are filled only when present. The icon,
     * rowBackground and accent views are used without a check, so a holder must provide them.
     */
    final void bindRow(final AppInfo app, final RowHolder holder) {
        if (holder.icon != null) {
            holder.icon.setImageDrawable(app.icon);

            // The tag lets code handling the icon view recover which app the row shows.
            holder.icon.setTag(app);
        }

        if (holder.name != null) {
            holder.name.setText(app.label);
            // Selecting the view lets a marquee ellipsize setting scroll long labels.
            holder.name.setSelected(true);
        }

        if (holder.running != null) {
            // Starting from an empty string clears the label when a reused row now shows an app
            // that is not running.
            String runningText = "";
            if (runningPackages.keySet().contains(app.packageName)) {
                runningText = getString(R.string.running);
            }

            holder.running.setText(runningText);
            holder.running.setTextColor(Color.CYAN);

        }

        if (holder.receiverCount != null) {
            holder.receiverCount.setText(app.receiverCount + " " + getString(R.string.receiversFound));
            holder.receiverCount.setTextColor(Color.CYAN);
        }
        if (holder.systemLabel != null) {
            // The text colour is only set for system apps; for other apps the text is empty, so
            // its colour does not matter.
            String systemText = "";

            if (app.isSystem) {
                systemText = getString(R.string.system);
                holder.systemLabel.setTextColor(Color.WHITE);
            }

            holder.systemLabel.setText(systemText);
        }

        holder.icon.setOnClickListener(new IconClickListener(this));

        // System apps get a red row background and a dark red accent, and all other apps get black
        // with a grey accent.
        int bgId = app.isSystem ? R.drawable.row_bg_red : R.drawable.row_bg_black;
        holder.rowBackground.setBackgroundResource(bgId);

        int accentColor = app.isSystem ? Color.parseColor("#962c13") : Color.parseColor("#454545");
        holder.accent.setBackgroundColor(accentColor);
    }

    /**
     * Message 3 carries the total entry count as arg1 before the loop, then message 1 carries each
     * label, including apps later filtered out. For 40 entries, 5 of them hidden system apps, the
     * handler sees a total of 40 and 40 label messages, while 35 apps are returned.
     */
    private ArrayList buildAppList(HashMap receiverCounts) {
        ArrayList result = new ArrayList();

        handler.sendMessage(handler.obtainMessage(3, receiverCounts.size(), 0));

        AppInfo app;
        for (Iterator<Map.Entry<String, Integer>> it = receiverCounts.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Integer> e = it.next();
            // packageManager is set in onActivityCreated, so building an AppInfo needs that step
            // to have run first.
            app = new AppInfo(packageManager, e.getKey(), e.getValue());

            // only add in the list if:
            // 1. settings say show system applications
            // or 2. it's not a system application
            // and 'a non zero number of receivers found
            if ((!app.isSystem || AutorunSettings.get(mContext).showSystemApps) && app.receiverCount != 0)
                result.add(app);

            handler.sendMessage(handler.obtainMessage(1, app.label));
        }

        return result;
    }

}
