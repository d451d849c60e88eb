/*
 * Kills the packages the user selected, in response to boot work, a screen-on that follows a
 * screen-off, and any work item without a screen state. onCreate registers a ScreenStateReceiver
 * for screen on and off broadcasts, and onDestroy unregisters it and closes the database.
 * killSelectedProcesses matches running processes against the target map and passes each match to
 * killProcess. killProcess chooses force stop, root kill commands or the ActivityManager, based on
 * preferences and device capabilities. A package found running again after this instance killed it
 * is marked in the database as restarting.
 */
package com.rs.autorun.autorun;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.rs.autorun.db.DbAdapter;
import com.rs.autorun.misc.AppPreferences;
import com.rs.autorun.misc.AutorunUtils;
import com.rs.autorun.misc.ScreenStateReceiver;
import com.rs.device.AppConfig;
import com.rs.device.AppUtils;
import com.rs.device.DeviceCapabilities;
import com.rs.device.RootShell;

import java.util.ArrayList;
import java.util.HashMap;

public class AutorunJobIntentService extends JobIntentService {

    /**
     * Fetched in killSelectedProcesses, the only caller of killProcess, so it is set before the
     * restartPackage branch reads it.
     */
    private ActivityManager activityManager;
    private Context context;
    private ScreenStateReceiver screenReceiver;
    /**
     * Screen state from the previous screen_state item. It starts false, so the first screen-on
     * after creation does not kill.
     */
    private boolean lastScreenOff = false;
    /**
     * Both maps are refetched on every kill pass and are keyed by package name.
     */
    private HashMap<String, Integer> runningProcesses;
    private HashMap<String, Integer> targetProcesses;
    /** Kept while this service instance lives: one killed before and running again restarts itself. */
    private final ArrayList<String> killedProcesses = new ArrayList<String>();

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        Log.i(AppConfig.TAG, "===============");
        Log.i(AppConfig.TAG, "Service started");
        Log.i(AppConfig.TAG, "===============");
        final IntentFilter intentFilter;
        intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenReceiver = new ScreenStateReceiver();
        registerReceiver(screenReceiver, intentFilter);
    }

    public static void enqueueIntent(Context context, Intent intent) {
        // Every work item for this service uses job id 1000; JobIntentService expects one id per
        // service class.
        enqueueWork(context, AutorunJobIntentService.class , 1000, intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(screenReceiver);
        DbAdapter.close();
        Log.i(AppConfig.TAG, "===============");
        Log.i(AppConfig.TAG, "Service destroyed");
        Log.i(AppConfig.TAG, "===============");
    }

    private void killSelectedProcesses() {
        Log.i(AppConfig.TAG, "killSelected started");
        activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        targetProcesses = AutorunUtils.getEnabledPackages(AppPreferences.getInstance(context).systemEnabled, true);
        runningProcesses = AutorunUtils.getRunningProcesses(context);
        // When no running process is reported, every target is killed by name with pid 0, which
        // skips the pid kill. Such kills are not added to killedProcesses.
        if (runningProcesses.size() > 0) {
            for (final String process : runningProcesses.keySet()) {
                if (targetProcesses.containsKey(process)) {
                    // Checked before the add below, and the list keeps duplicates. Example: the
                    // first pass kills X, giving [X]; if X is running on the next pass,
                    // setRestart(X) runs and the list becomes [X, X].
                    if (killedProcesses.contains(process)) {
                        DbAdapter.getInstance().setRestart(process);
                        Log.i(AppConfig.TAG, "self restarter process: " + process);
                    }
                    killedProcesses.add(process);
                    killProcess(process, runningProcesses.get(process));
                    Log.i(AppConfig.TAG, "killed process: " + process);
                }
            }
        } else {
            for (final String process : targetProcesses.keySet()) {
                killProcess(process,0);
            }
        }
    }

    private void killProcess(String packageName, int pid) {
        try {
            // with the pref set, kill through force stop or root commands; otherwise ask the ActivityManager
            if (AppPreferences.getInstance(context).cnModeEnabled) {
                if (DeviceCapabilities.isForceStopPossible()) {
                    AppUtils.forceStop(packageName);
                    return;
                } else if (DeviceCapabilities.isRooted()) {
                    if (pid != 0) {
                        RootShell.getInstance().runCommandForOutput(String.format("kill -9 %s", pid), true);
                    }
                    if (DeviceCapabilities.isRooted() && RootShell.getInstance().canRunCommand("killall")) {
                        RootShell.getInstance().runCommandForOutput(String.format("killall -9 %s", packageName), true);
                        return;
                    }
                }
            } else {
                // Outside the mode, this ActivityManager call is the only attempt.
                activityManager.restartPackage(packageName);
            }
        } catch (Exception e) {
            Log.e(AppConfig.TAG, "process " + packageName + " could not be terminated");
        }
    }

    @Override
    public final void onHandleWork(final Intent intent) {
        if (intent != null) {
            // screen_state items are acted on only while preventEnabled is set; a true extra means
            // the screen went off. Example: off then on kills at the on item, while on followed by
            // on does not.
            if(intent.hasExtra("screen_state") && AppPreferences.getInstance(context).preventEnabled) {
                final boolean screenOffStatus = intent.getBooleanExtra("screen_state", false);
                if (screenOffStatus) {
                    Log.i(AppConfig.TAG, "Screen off, lastScreenOffStatus:" + lastScreenOff);
                } else {
                    Log.i(AppConfig.TAG, "Screen on, lastScreenOffStatus:" + lastScreenOff);
                    if (lastScreenOff) {
                        killSelectedProcesses();
                    }
                }
                // Stored after the check, so the next item is compared with this one.
                lastScreenOff = screenOffStatus;
            }
            if (intent.hasExtra("boot") && intent.getBooleanExtra("boot", false)) {
                killSelectedProcesses();
            }
            // Any screen_state item skips this kill, so with preventEnabled off such an item does
            // nothing at all.
            if (!intent.hasExtra("screen_state")) {
                // Work without a screen state (the periodic alarm, the dashboard) kills once; boot
                // work kills here a second time, so an app back after the first kill is recorded.
                killSelectedProcesses();
            }
        }
    }
}
