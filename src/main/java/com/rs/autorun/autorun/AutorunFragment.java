/*
 * Lists apps that start on boot, with their state, running and self-restart markers. Each app can
 * be toggled, inspected, managed, uninstalled or opened through a long-press menu or a
 * quick-action popup. onActivityCreated builds the empty list and adapter; onResume then calls
 * reloadApps, which starts ReloadAppsTask only when needed, and loadApps fills the list sorted by
 * label. Static helpers let the separate listener and task classes set this fragment's fields.
 * When a toggle sets startupChanged, onPause enables the app's boot receiver only if some package
 * is still enabled.
 */
package com.rs.autorun.autorun;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.rs.autorun.ActionbarActivity;
import com.rs.autorun.AutorunStartupIntentReceiver;
import com.rs.autorun.R;
import com.rs.autorun.apps.ReceiverScanner;
import com.rs.autorun.apps.model.AppEntry;
import com.rs.autorun.misc.AutorunPreferencesActivity;
import com.rs.autorun.misc.AutorunSettings;
import com.rs.autorun.misc.AutorunUtils;

import com.rs.device.AppConfig;
import com.rs.device.ProStatus;
import helper.UiHelper;

import quickaction.QuickActionItem;
import quickaction.QuickActionMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AutorunFragment
    extends SherlockListFragment
{
    /**
     * Set to the hosting activity in onActivityCreated; code that uses it must run after that.
     */
    Context             mContext;
    LayoutInflater      mInflater;
    PackageManager      packageManager;
    AppListAdapter      appAdapter;
    ProgressDialog      progressDialog     = null;
    /**
     * Starts as the empty list given to the adapter, and loadApps replaces it with the scanner's
     * result.
     */
    ArrayList           startupApps        = null;
    protected AppEntry selectedApp;
    TextView            statusView;
    Drawable            defaultIcon;
    /**
     * Keyed by process name; bindAppRow reads only its key set to decide whether a row shows the
     * running label.
     */
    HashMap             runningProcesses;

    /**
     * These ids are the long-press menu item ids matched in onContextItemSelected. Their order
     * mirrors the order in which the quick-action items are added.
     */
    private final int   disableItemId      = 0;
    private final int   moreInfoItemId     = 1;
    private final int   manageItemId       = 2;
    private final int   uninstallItemId    = 3;
    private final int   switchItemId       = 4;

    /**
     * Set through markStartupChanged and cleared in onPause once the boot receiver state has been
     * updated.
     */
    boolean             startupChanged     = false;
    QuickActionMenu     quickActions;

    /**
     * Together with force and the adapter's item count, these two flags decide in reloadApps
     * whether a rescan runs.
     */
    boolean dataLoaded = false;
    boolean listEmptyChecked = false;


    /**
     * The framework recreates fragments through this public no-argument constructor, so it must
     * stay.
     */
    public AutorunFragment()
    {


    }

    /**
     * Fills one list row from an AppEntry. Each text view may be absent from the layout, but
     * iconView and rowView are used unconditionally at the end, so every row layout needs both.
     */
    static void bindAppRow(AutorunFragment fragment, AppEntry app, AppViewHolder holder)
    {
        if (holder.iconView != null)
        {
            holder.iconView.setImageDrawable(app.icon);
            // The tag carries the AppEntry so click handlers can read the app back from the icon.
            holder.iconView.setTag(app);
        }

        if (holder.nameView != null)
        {
            holder.nameView.setText(app.label);
            // Selecting the view lets a marquee ellipsize, if the layout sets one, scroll long
            // labels.
            holder.nameView.setSelected(true);
        }

        if (holder.runningView != null)
        {
            holder.runningView.setText(fragment.runningProcesses.keySet().contains(app.processName) ? fragment.getString(R.string.running) : "");
            holder.runningView.setTextColor(Color.CYAN);
        }

        if (holder.stateView != null)
        {
            // An app with saved config is shown as disabled in red; any other app is shown as
            // enabled in yellow.
            if (app.hasConfig)
            {
                holder.stateView.setText(fragment.getString(R.string.disabled));
                holder.stateView.setTextColor(Color.RED);
            }
            else
            {
                holder.stateView.setText(fragment.getString(R.string.enabled));
                holder.stateView.setTextColor(Color.YELLOW);
            }
        }

        if (holder.typeView != null)
        {
            String type = "";
            if (app.whitelisted)
            {
                type = fragment.getString(R.string.system);
                holder.typeView.setTextColor(Color.WHITE);
            }
            // Only whitelisted apps get the system label. A self-restarting app then gets the
            // self-restarter string wrapped in "!!" after a space, so a non-whitelisted
            // self-restarter's text begins with that space.
            String typeText = app.autoStart.booleanValue() ? type + " !!" + fragment.getString(R.string.selfrestarter) + "!!" : type;
            holder.typeView.setText(typeText);
        }

        // A new listener is set on every bind because recycled rows get a different app and
        // holder.
        holder.iconView.setOnClickListener(new IconClickListener(fragment, holder));
        holder.rowView.setBackgroundResource(app.whitelisted.booleanValue() ? R.drawable.row_bg_red : R.drawable.row_bg_black);
    }

    /**
     * Both helpers always return true after setting their flag.
     */
    static boolean markStartupChanged(AutorunFragment fragment)
    {
        fragment.startupChanged = true;
        return true;
    }

    static boolean markDataLoaded(AutorunFragment fragment)
    {
        fragment.dataLoaded = true;
        return true;
    }

    /**
     * Scans the apps that have startup receivers, honouring the showAll setting, and sorts them by
     * label. Any exception is logged and swallowed. startupApps then keeps its old list if the
     * scan failed, or keeps the new but unsorted list if a later step failed.
     */
    static void loadApps(AutorunFragment fragment)
    {
        try
        {
            fragment.startupApps = ReceiverScanner.getReceiverApps(fragment.packageManager, fragment.defaultIcon, Boolean.valueOf(AutorunSettings.get(fragment.mContext).showAll));
            fragment.runningProcesses = AutorunUtils.getRunningProcesses(fragment.getActivity());
            Log.i(AppConfig.LOG_TAG, fragment.startupApps.size() + " startup apps recognized");
            Collections.sort(fragment.startupApps, new AppEntry.LabelComparator());
        }
        catch (Exception e)
        {
            Log.e(AppConfig.LOG_TAG, "Error at getProcesses", e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Besides inflating the layout, this builds the five-item quick-action popup in the same
        // order as the id fields, with one listener for all items.
        View returnView = inflater.inflate(R.layout.autorun, container, false);

        quickActions = new QuickActionMenu(getActivity());

        QuickActionItem disableItem = new QuickActionItem();
        disableItem.setTitle(getString(R.string.cont_disable));
        disableItem.setIcon(getResources().getDrawable(R.drawable.ic_qa_enable_disable));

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

        quickActions.addActionItem(disableItem);
        quickActions.addActionItem(moreInfoItem);
        quickActions.addActionItem(manageItem);
        quickActions.addActionItem(uninstallItem);
        quickActions.addActionItem(switchToItem);

        quickActions.setOnActionItemClickListener(new QuickActionListener(this));

        return returnView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The activity is attached by now, so the context, package manager and inflater taken from
        // it are valid.
        mContext = getActivity();

        defaultIcon = getResources().getDrawable(R.drawable.icon_apps);

        if (AutorunSettings
                .get(mContext)
                .customLocale)
            UiHelper.applyLocale(mContext);

        packageManager = getActivity().getPackageManager();
        mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        startupApps = new ArrayList();
        appAdapter = new AppListAdapter(this, getActivity(), startupApps);

        // The adapter must be set before getListView is used for the context menu, the click
        // listener and the animation.
        setListAdapter(appAdapter);

        // Context menu on long press
        registerForContextMenu(getListView());

        getListView().setOnItemClickListener(new AppItemClickListener(this));


        Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.rolldown);
        // Each row plays the rolldown animation, and each row starts half an animation's length
        // after the one before it.
        LayoutAnimationController lac = new LayoutAnimationController(anim, 0.5f);
        ListView lv = getListView();
        lv.setAlwaysDrawnWithCacheEnabled(true);
        lv.setLayoutAnimation(lac);
    }

    @Override
    public void onStart()
    {
        super.onStart();

    }

    @Override
    public void onResume()
    {

        super.onResume();

        // reloadApps(false) does not rescan when data is already loaded, so returning from
        // settings or details does not reload the list by itself.
        if (isAdded())
        {
            reloadApps(false);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // The boot receiver stays enabled only while getEnabledPackages returns at least one
        // entry. For example, three entries enable it and zero disable it. DONT_KILL_APP keeps
        // this app running while the setting changes.
        if (startupChanged)
        {
            Map startupList = AutorunUtils.getEnabledPackages(AutorunSettings
                    .get(mContext)
                    .systemApps, false);
            int newState = startupList.size() > 0 ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;

            ComponentName receiverComponent = new ComponentName(mContext, AutorunStartupIntentReceiver.class);
            mContext.getPackageManager().setComponentEnabledSetting(receiverComponent, newState, PackageManager.DONT_KILL_APP);

            Log.i(AppConfig.LOG_TAG, "Startup receiver state set to: " + (newState == PackageManager.COMPONENT_ENABLED_STATE_ENABLED));

            startupChanged = false;
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        // Items from the previous menu are cleared before inflating, so the items do not appear
        // twice.
        menu.clear();
        inflater.inflate(R.menu.autorun, menu);

        if (ProStatus.isPro() || true)
            menu.findItem(R.id.m_ar_donate).setEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        super.onOptionsItemSelected(item);

        switch (item.getItemId())
        {
            case R.id.m_ar_refresh:
                // Refresh passes force, so the list is rescanned even when it is already loaded.
                reloadApps(true);
                break;


            case R.id.m_ar_settings:
                Intent prefsIntent = new Intent(mContext, AutorunPreferencesActivity.class);
                startActivity(prefsIntent);
                break;


            case R.id.m_ar_help:
                // Help is shown as dialog 2, which the hosting activity builds.
                getActivity().showDialog(2);
                break;

            case R.id.m_ar_donate:

                UiHelper.openDonation(mContext);
                break;

            default:
                return false;
        }

        // Handled items end here; unknown ids have already returned false above.
        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.cont_head);

        menu.add(Menu.NONE, disableItemId, Menu.NONE, R.string.cont_disable);
        menu.add(Menu.NONE, moreInfoItemId, Menu.NONE, R.string.cont_more);
        menu.add(Menu.NONE, manageItemId, Menu.NONE, R.string.cont_manage);
        menu.add(Menu.NONE, uninstallItemId, Menu.NONE, R.string.cont_uninstall);
        menu.add(Menu.NONE, switchItemId, Menu.NONE, R.string.cont_switchto);

    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        super.onContextItemSelected(item);

        // The position taken from the menu info picks the app from the adapter as it is at the
        // moment of the tap.
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        try
        {
            AppEntry appInfo = appAdapter.getItem(menuInfo.position);

            switch (item.getItemId())
            {
                case disableItemId:
                    animateToggle(appInfo, menuInfo.targetView.findViewById(R.id.rBottomLeft));
                    break;

                case moreInfoItemId:
                    // The details text goes through the activity's static dialog fields;
                    // onPrepareDialog applies them again each time dialog 3 is shown.
                    ActionbarActivity.dialogIcon = appInfo.icon;
                    ActionbarActivity.dialogTitle = appInfo.label + " " + getString(R.string.dialog_details);
                    ActionbarActivity.dialogMessage = "Name: " + appInfo.label + "\n\n";
                    ActionbarActivity.dialogMessage = ActionbarActivity.dialogMessage + "Package: " + appInfo.processName + "\n";

                    getActivity().showDialog(3);
                    break;

                case manageItemId:
                    startActivity(UiHelper.getAppDetailsIntent(appInfo.processName));
                    break;

                case uninstallItemId:
                    startActivity(UiHelper.getUninstallIntent(appInfo.processName));
                    break;

                case switchItemId:
                    startActivity(UiHelper.getSwitchIntent(mContext, appInfo.processName));
                    break;

            }
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            // ArrayIndexOutOfBoundsException is a subclass of IndexOutOfBoundsException, so both
            // catches show the same toast when the position no longer fits the list, for example
            // after a reload shrank it.
            UiHelper.showToast(getString(R.string.pop_nosuchprocess), Toast.LENGTH_LONG, mContext);
        }
        catch (IndexOutOfBoundsException e)
        {
            UiHelper.showToast(getString(R.string.pop_nosuchprocess), Toast.LENGTH_LONG, mContext);
        }

        catch (Exception e)
        {
            Log.e(AppConfig.LOG_TAG, "Error at context item select item id:" + item.getItemId(), e);
        }

        // Always returns true, so the item counts as handled even when an exception was caught.
        return true;
    }

    /**
     * The view passed in must be a TextView, such as the row's R.id.rBottomLeft state text.
     */
    final void animateToggle(AppEntry app, final View view)
    {
        // App is static system app and change of state not allowed
        if (!AutorunSettings
                .get(mContext)
                .systemApps && app.whitelisted)
        {
            UiHelper.showMessage(getString(R.string.pop_system_app), mContext);
            return;
        }


        final TextView stateView = (TextView) view;

        Animation slideOut = AnimationUtils.loadAnimation(mContext, R.anim.slideout);
        final Animation slideIn = AnimationUtils.loadAnimation(mContext, R.anim.slidein);

        // Setting the listener right after startAnimation still works, because the animation only
        // runs on frames drawn after this method returns. The listener receives the app, the view
        // and slideIn.
        stateView.startAnimation(slideOut);

        slideOut.setAnimationListener(new AnimationEndListener(this, app, stateView, slideIn));
    }

    private void reloadApps(boolean force)
    {
        // && binds tighter than ||, so this reads !dataLoaded || force || (empty &&
        // !listEmptyChecked). An empty list that has not yet been checked is therefore rescanned
        // again on every resume.
        if (!dataLoaded || force || appAdapter.isEmpty() && !listEmptyChecked)
        {
            new ReloadAppsTask(this).execute();
        }
    }
}
