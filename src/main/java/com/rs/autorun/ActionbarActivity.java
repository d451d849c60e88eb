/*
 * Hosts one of two list screens in a fragment container under an action bar, chosen by the integer
 * "type" intent extra, and builds every numbered dialog those screens ask for through showDialog.
 * onCreate registers the license callback and runs validateLicense, which decides whether the ad
 * banner is shown. onStart and onStop then show or hide the banner, open and close the analytics
 * session, and start or stop the background watcher and periodic alarm from the saved settings.
 * Fragments pass dialog content through the public static fields, which onCreateDialog and
 * onPrepareDialog read, so those fields must be set before showDialog(3) or showDialog(5).
 */
package com.rs.autorun;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.rs.autorun.autorun.AutorunFragment;
import com.rs.autorun.db.DbAdapter;
import com.rs.autorun.misc.AutorunSettings;
import com.rs.autorun.misc.AutorunUtils;
import com.rs.autorun.receiver.ReceiverFragment;
import com.rs.autorun.ui.AdvancedNotEnabledFragment;
import com.rs.autorun.receiver.ReceiverRegistry;

import helper.AdBannerManager;
import com.rs.device.AppConfig;
import com.rs.device.ProStatus;
import helper.UiHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class ActionbarActivity
    extends SherlockFragmentActivity
{
    /**
     * Written only by validateLicense; onStart and onStop show or hide the banner only while this
     * is true.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private Boolean				bannerVisible					= true;

    /**
     * Shows and hides the banner inside bannerLayout, and its ad view is destroyed in onDestroy.
     */
    private AdBannerManager adHelper;

    /**
     * Held while the license callback is registered and the first license check runs, so both
     * happen as one step.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private final Object		lock							= new Object();

    /**
     * Built with this activity and registered with ProStatus in onCreate to receive license
     * results.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private final LicenseCallback licenseCallback					= new LicenseCallback( this );

    @SuppressWarnings("FieldCanBeLocal")
    private final Handler		handler							= new Handler();

    /**
     * Holds the fragment chosen from the type extra; it is then placed in R.id.fragmentcontent.
     */
    Fragment contentFragment;
    Context      mContext;
    /**
     * These four statics are shared by every instance of this activity. Fragments write them
     * before calling showDialog, and the dialog code reads them afterwards.
     */
    public static ScrollView customView;
    public static Drawable   dialogIcon;
    public static CharSequence dialogTitle;
    public static CharSequence dialogMessage;
    private LinearLayout bannerLayout;

    /**
     * setContentView must come before findViewById, and bannerLayout must be found before
     * validateLicense, because that call shows or hides the banner inside it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mContext = this;

        if (AutorunSettings
                .get(mContext)
                .customLocale)
            UiHelper.applyLocale(mContext);

        setContentView(R.layout.actionbactivity);

        adHelper = new AdBannerManager();

        bannerLayout = (LinearLayout) findViewById(R.id.banner_adview);

        // Init license manager

        synchronized (lock)
        {
            // The callback is registered first so later license results reach this activity; the
            // immediate validateLicense call applies whatever state ProStatus already holds.
            ProStatus.addHandler(licenseCallback);
            validateLicense();
        }



        // The back arrow set here is handled as android.R.id.home in onOptionsItemSelected, which
        // finishes the activity.
        ActionBar actionbar = getSupportActionBar();
        // showing the back button in actionbar
        actionbar.setDisplayHomeAsUpEnabled(true);

        actionbar.setDisplayUseLogoEnabled(true);
        actionbar.setDisplayShowTitleEnabled(false);
        actionbar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background));



        if (AutorunSettings.get(mContext).customLocale)
            UiHelper.applyLocale(mContext);

        // Without a "type" extra no transaction runs, so this method adds no fragment.
        if (getIntent().hasExtra("type"))
        {

            switch (getIntent().getIntExtra("type", -1))
            {
                // Type 0 shows the startup app list.
                case 0:
                    contentFragment = new AutorunFragment();
                    break;

                // Type 1 shows the receiver list when advanced mode is on in the settings, and an
                // explanation screen when it is off.
                case 1:
                    contentFragment = AutorunSettings.get(mContext).advancedEnabled
                            ? new ReceiverFragment() : new AdvancedNotEnabledFragment();

                    // Without root, dialog 9 appears on top, and the chosen fragment is still
                    // added below it.
                    if (!UiHelper.hasRoot(mContext, false))
                    {
                        showDialog(9);
                    }
                    break;
            }

            android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Replaces the fragment that a recreation restored, so one list shows.
            fragmentTransaction.replace(R.id.fragmentcontent, contentFragment);
            fragmentTransaction.commit();
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        if (!AppConfig.loggingDisabled)
            Log.i(AppConfig.LOG_TAG, "MainActivity onStart");

        // Opens the analytics session; the matching onEndSession call is in onStop.
        FlurryAgent.onStartSession(this, helper.AppConfig.getFlurryKey());

        // Each time the activity becomes visible, the watcher is synced with the "prevent"
        // setting. When it is on, the periodic alarm starts and the watcher is enabled with a
        // bundle of the current flags. When it is off, the watcher is disabled and the alarm
        // stopped.
        if (AutorunSettings
                .get(mContext)
                .prevent)
        {
            AutorunUtils.startPeriodicAlarm(mContext);
            Bundle bundle = new Bundle();
            bundle.putBoolean("prevent", AutorunSettings
                    .get(mContext)
                    .prevent);
            bundle.putBoolean("chuck", AutorunSettings
                    .get(mContext)
                    .chuck);
            // The watcher reads the systemApps setting under the key "system", not under its field
            // name.
            bundle.putBoolean("system", AutorunSettings
                    .get(mContext)
                    .systemApps);
            AutorunUtils.setWatcherEnabled(mContext, true, bundle);
        }
        else
        {
            AutorunUtils.setWatcherEnabled(mContext, false, null);
            AutorunUtils.stopPeriodicAlarm(mContext);
        }

        // Brings the banner back after onStop hid it, but only for users whom validateLicense left
        // banner-visible.
        if (bannerVisible)
            showBanner();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if (!AppConfig.loggingDisabled)
            Log.i(AppConfig.LOG_TAG, "MainActivity onResume");
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        if (!AppConfig.loggingDisabled)
            Log.i(AppConfig.LOG_TAG, "MainActivity onPause");

    }

    @Override
    protected void onStop()
    {
        super.onStop();

        if (!AppConfig.loggingDisabled)
            Log.i(AppConfig.LOG_TAG, "MainActivity onStop");

        FlurryAgent.onEndSession(this);

        if (bannerVisible)
            hideBanner();
    }

    @Override
    protected void onDestroy()
    {
        // Closes the shared database adapter before the activity is torn down.
        DbAdapter.close();

        // The ad view is destroyed only if the banner manager created one.
        if (adHelper.getAdView() != null)
            adHelper.getAdView().destroy();

        super.onDestroy();
    }

    /**
     * Only the home arrow is handled here. Every other id returns false, which leaves it to the
     * fragments' own menu handlers, such as the refresh and settings items of the startup list.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        super.onOptionsItemSelected(item);

        switch (item.getItemId())
        {
            case android.R.id.home:
                // app icon in action bar clicked; close this activity
                finish();
                return true;

            default:
                return false;
        }
    }

    /**
     * Android keeps a created dialog for each id and calls this before every later show. Ids 3 and
     * 5 refresh their text, icon and view from the static fields, so the details of a second app
     * replace those of the first. Other ids keep what they were built with.
     */
    @Override
    public void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        switch (id)
        {
            case 3:
                ((AlertDialog) dialog).setMessage(dialogMessage);
                ((AlertDialog) dialog).setIcon(dialogIcon);
                ((AlertDialog) dialog).setTitle(dialogTitle);
                break;

            case 5:
                ((AlertDialog) dialog).setView(customView);
                ((AlertDialog) dialog).setMessage(dialogMessage);
                ((AlertDialog) dialog).setIcon(dialogIcon);
                ((AlertDialog) dialog).setTitle(dialogTitle);
                break;
        }

    }

    /**
     * Each id is built only the first time it is requested, and an unknown id returns null. Every
     * button listener receives this activity so it can act on it. Ids 4 and 8 show the same
     * advanced help and differ only in their close listener.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        super.onCreateDialog(id);
        Dialog dialog = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        switch (id)
        {
            // Offers to move the app from external storage, with a later button and a move button.
            case 0:
                builder.setMessage(getString(R.string.dialog_external))
                        .setCancelable(false)
                        .setNegativeButton(getString(R.string.btn_later), new ExternalStorageLaterListener(this))
                        .setPositiveButton(getString(R.string.btn_moveit), new MoveToInternalListener(this));

                dialog = builder.create();
                break;

            case 1:
                builder.setView(UiHelper.createHelpView(AutorunUtils.welcomeHelpHtml, this))
                        .setCancelable(false)
                        .setNeutralButton(getString(R.string.btn_close), new InfoCloseListener(this));

                dialog = builder.create();
                break;

            case 2:
                builder.setView(UiHelper.createHelpView(AutorunUtils.basicHelpHtml, this))
                        .setCancelable(false)
                        .setNeutralButton(getString(R.string.btn_close), new AutorunHelpCloseListener(this));

                dialog = builder.create();
                break;

            case 3:
                // These values are only the first ones; onPrepareDialog replaces them on every
                // later show.
                builder.setMessage(dialogMessage)
                        .setCancelable(false)
                        .setIcon(dialogIcon)
                        .setTitle(dialogTitle)
                        .setNeutralButton(getString(R.string.btn_close), new AppDetailsCloseListener(this));

                dialog = builder.create();
                break;

            case 4:
                builder.setView(UiHelper.createHelpView(AutorunUtils.advancedHelpHtml, this))
                        .setCancelable(false)
                        .setNeutralButton(getString(R.string.btn_close), new HelpCloseListener(this));

                dialog = builder.create();
                break;

            case 5:
                // The view comes from the static customView, so a fragment must fill it before
                // asking for id 5.
                builder.setView(customView)
                        .setCancelable(false)
                        .setIcon(dialogIcon)
                        .setTitle(dialogTitle)
                        .setNeutralButton(getString(R.string.btn_close), new CustomViewCloseListener(this));

                dialog = builder.create();
                break;

            case 6:
                builder.setMessage(getString(R.string.dialog_restore))
                        .setCancelable(false)
                        .setNegativeButton(getString(android.R.string.no), new RestoreNoListener(this))
                        .setPositiveButton(getString(android.R.string.yes), new RestoreYesListener(this));

                dialog = builder.create();
                break;

            case 7:
                // The list starts with the "all" entry at index 0, followed by the filter map's
                // keys in the map's own order. With two groups, for example, the picker has three
                // rows. The listener gets both the map and the same list, so a tapped index can be
                // turned back into a group name.
                HashMap filterGroups = ReceiverRegistry.getFilterMap(mContext);
                ArrayList<String>  selectItems = new ArrayList<>();
                selectItems.add(getString(R.string.filter_all));
                selectItems.addAll(filterGroups.keySet());
                CharSequence[] items = new CharSequence[selectItems.size()];
                selectItems.toArray(items);

                builder.setTitle(getString(R.string.dialog_filter_choose));
                builder.setItems(items, new FilterSelectListener(this, filterGroups, selectItems)).setOnCancelListener(new FilterCancelListener(this));

                dialog = builder.create();
                break;


            case 8:
                builder.setView(UiHelper.createHelpView(AutorunUtils.advancedHelpHtml, this))
                        .setCancelable(false)
                        .setNeutralButton(getString(R.string.btn_close), new AdvancedNotEnabledHelpCloseListener(this));

                dialog = builder.create();
                break;

            case 9:
                // Unlike the other prompts, this one can be cancelled with back.
                builder.setMessage(getString(R.string.dialog_no_root_advanced))
                        .setCancelable(true)
                        .setNegativeButton(getString(R.string.btn_close), new RootHelpCloseListener(this))
                        .setPositiveButton(getString(R.string.btn_learnmore), new RootHelpLearnMoreListener(this));

                dialog = builder.create();
                break;

            case 10:
                // Reports a failed pro check and offers a retry next to the close button.
                builder.setMessage(getString(R.string.dialog_bad_pro))
                        .setCancelable(false)
                        .setNeutralButton(getString(R.string.btn_close), new BadProCloseListener(this))
                        .setPositiveButton(getString(R.string.btn_retry), new BadProRetryListener(this));
                dialog = builder.create();

        }

        return dialog;
    }

    /**
     * A pro user hides the banner and clears bannerVisible. Any other user gets the banner. If a
     * check has started and the user is not a paid donator, an analytics event is logged and
     * dialog 10 is shown.
     */
    final void validateLicense()
    {
        Boolean warn = false;

        if (ProStatus.isPro())
            warn = true;

        if (warn)
        {
            bannerVisible = false;
            hideBanner();
        }
        else
        {
            bannerVisible = true;
            showBanner();

            if (ProStatus.checkStarted && !ProStatus.isPaidDonator)
            {
                // The validation failed, inform the user
                try
                {
                    FlurryAgent.a("PRO validation was not successful");
                    showDialog(10);
                }
                catch (WindowManager.BadTokenException ignored)
                {
                    FlurryAgent.a("bad token, isFinishing() is not enough");
                }
            }
        }
    }

    /**
     * Both banner helpers only forward to adHelper with the layout found in onCreate.
     */
    private void hideBanner()
    {
        adHelper.hide(bannerLayout);
    }

    private void showBanner()
    {
        adHelper.show(bannerLayout);
    }
}
