/*
 * Runs a background service that, after boot or when the screen comes back on after being off,
 * repeatedly terminates running processes whose names are in the enabled-package selection. A
 * Timer fires KillTask every five seconds after a five-second delay. Each run matches running
 * processes against the selection, terminates them by force-stop, root kill or restartPackage, and
 * records repeat kills as self-restarters. The cycle ends after two consecutive idle rounds or on
 * the ninth run, and the service then stops itself unless screen-on killing is enabled.
 */
package com.rs.autorun.autorun;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.rs.common.util.AppLog;
import com.rs.autorun.db.DbAdapter;
import com.rs.autorun.misc.AutorunSettings;
import com.rs.autorun.misc.AutorunUtils;
import com.rs.device.AppUtils;
import com.rs.device.DeviceCapabilities;
import com.rs.device.RootShell;
import com.rs.autorun.misc.ScreenReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class AutorunService extends Service {
    private Context context;
    private ActivityManager activityManager;
    /**
     * previousRoundIdle remembers whether the last round killed nothing; idleStop turns true only
     * when two rounds in a row were idle.
     */
    private Boolean previousRoundIdle = false;
    private Boolean idleStop = false;
    /**
     * One-based count of KillTask runs since the last start; run() reads it and then increments
     * it.
     */
    private int runCount;
    private Timer killTimer;
    /**
     * Names killed since the last start, appended again on each kill; a name already present marks
     * that package as a self-restarter.
     */
    private ArrayList<String> killedProcesses;
    private HashMap<String, Integer> selectedProcesses;
    private ScreenReceiver screenReceiver;
    private final IBinder binder = new LocalBinder();
    /**
     * Screen state from the previous screen_state intent, so that only an off-to-on transition
     * starts a kill cycle and repeated screen-on intents start nothing.
     */
    private boolean lastScreenOff = false;

    private void startKillTimer() {
        Log.i(AppLog.TAG, "startKillTimer started");
        // Counters, idle flags and the selection are reset on every start, so each boot or screen-on gets a
        // fresh nine-run window.
        runCount = 1;
        previousRoundIdle = false;
        idleStop = false;
        activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        selectedProcesses = AutorunUtils.getEnabledPackages(AutorunSettings.getInstance(context).systemApps, true);
        killedProcesses = new ArrayList<String>();

        // Cancelling the earlier timer keeps a single KillTask schedule, so a screen-on during a
        // running cycle restarts it instead of adding a second one.
        if(killTimer != null) {
            killTimer.cancel();
        }

        killTimer = new Timer();
        killTimer.schedule(new KillTask(), 5000, 5000);
    }

    private void handleIntent(Intent intent) {
        if(intent != null) {
	    // With killOnScreenOn off, screen-state intents are ignored entirely and lastScreenOff is
	    // not updated either.
	    if(intent.hasExtra("screen_state") && AutorunSettings.getInstance(context).killOnScreenOn) {
        	boolean currentScreenOffStatus = intent.getBooleanExtra("screen_state", false);
		if(currentScreenOffStatus) {
            	    Log.i(AppLog.TAG, "Screen off, lastScreenOffStatus:"+lastScreenOff);
		} else {
            	    Log.i(AppLog.TAG, "Screen on, lastScreenOffStatus:"+lastScreenOff);
		    if (lastScreenOff) {
			startKillTimer();
		    }
		}
        	lastScreenOff = currentScreenOffStatus;
	    }
            if(intent.hasExtra("boot") && intent.getBooleanExtra("boot", false)) {
                startKillTimer();
            }
            // A prevent extra only cancels the timer; the service keeps running and the counters
            // stay as they are.
            if(intent.hasExtra("prevent") && killTimer != null) {
                killTimer.cancel();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        context = this;

        Log.i(AppLog.TAG, "===============");
        Log.i(AppLog.TAG, "Service started");
        Log.i(AppLog.TAG, "===============");

        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
	filter.addAction(Intent.ACTION_SCREEN_OFF);
        screenReceiver = new ScreenReceiver(this);
        registerReceiver(screenReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

	unregisterReceiver(screenReceiver);
	if(killTimer != null) {
	    killTimer.cancel();
	}

	DbAdapter.close();
        Log.i(AppLog.TAG, "===============");
        Log.i(AppLog.TAG, "Service destroyed");
        Log.i(AppLog.TAG, "===============");
    }


    @Override
    public void onStart(Intent intent, int startId) {
        handleIntent(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntent(intent);
        // START_STICKY lets the system recreate the service after it is killed; handleIntent
        // accepts the null intent such a restart can deliver.
        return Service.START_STICKY;
    }

    public final class LocalBinder extends Binder {
    }

    final class KillTask extends TimerTask {
        private HashMap<String, Integer> runningProcesses;

        private void killSelected() {
            Log.i(AppLog.TAG, "killSelected started");
            runningProcesses = AutorunUtils.getRunningProcesses(context);

            boolean roundIdle = true;
            int count = 0;
            // Only names found both running and in the selection are handled; a pid of 0 skips the
            // kill -9 path.
            for(String process:runningProcesses.keySet()) {
                if(selectedProcesses.containsKey(process)) {
		    if (killedProcesses.contains(process)) {
			DbAdapter.getInstance().setRestart(process); // already killed before, so it restarts itself
			Log.i(AppLog.TAG, "self restarter process: "+process);
		    }
                    killedProcesses.add(process);
                    int pid = runningProcesses.get(process);
                    try {
                        // root kill if enabled, otherwise ask the system to restart the package
                        if (AutorunSettings.getInstance(context).useRoot) {
                            if (DeviceCapabilities.isForceStopPossible()) {
                                AppUtils.forceStop(process);
                            } else if (DeviceCapabilities.isRooted() && pid != 0) {
                                RootShell.getInstance().runCommandForOutput(String.format("kill -9 %s", pid), true);
                            }
                        } else {
                            activityManager.restartPackage(process);
                        }
                    } catch(Exception ex) {
                        Log.e(AppLog.TAG, "process " + process + " could not be terminated");
                    }
                    count++;
                    roundIdle = false;
                    Log.i(AppLog.TAG, "killed process: "+process);
                }
            }

            Log.i(AppLog.TAG, "killed " + count + " processes in this turn");

            // Example: rounds killing 2, 0 and 0 processes give idleStop false, false and true, so
            // the third round ends the cycle.
            idleStop = previousRoundIdle && roundIdle;
            previousRoundIdle = roundIdle;
        }

        @Override
        public final void run() {
            Log.i(AppLog.TAG, "======= " + runCount + ". run ========");
            // Because of the post-increment, the check sees the values 1 to 9. The ninth run
            // cancels the timer but still performs its killSelected pass.
            if(runCount++ > 8) {
                Log.i(AppLog.TAG, "Maximum number of tries reached");
                killTimer.cancel();
                // When killOnScreenOn is set, the service stays alive so that a later screen-on
                // can start a new cycle.
                if(!AutorunSettings.getInstance(context).killOnScreenOn) {
                    stopSelf();
                }
            }

            killSelected();

            if(idleStop) {
                Log.i(AppLog.TAG, "No processes killed in last rounds, stopping");
                killTimer.cancel();
                if(!AutorunSettings.getInstance(context).killOnScreenOn) {
                    stopSelf();
                }
            }
        }

    }

}
