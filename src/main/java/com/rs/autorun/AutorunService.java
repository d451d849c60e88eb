/*
 * Background service that kills running startup processes on a timer and records those that come
 * back as self restarters. Intents carry a screen_state extra, honoured only while prevention is
 * on, a boot extra, or a prevent extra with new settings. A true boot extra, or a screen turning
 * on after having been off, calls startKillTimer. startKillTimer resets the kill state, loads the
 * startup process set and schedules KillTask, while killSelected kills each running startup
 * process and updates the idle flags.
 */
package com.rs.autorun;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.rs.autorun.misc.AutorunUtils;
import com.rs.autorun.misc.ProcessStore;
import com.rs.autorun.misc.ProcessUtils;
import com.rs.autorun.misc.ScreenReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.Timer;

import common.AppChecker;
import common.AppInfo;
import common.ExitBroadcaster;
import common.Utils;

public class AutorunService extends Service {

	/**
	 * startupProcesses is only queried by key; runningProcesses maps each process name to its pid
	 * as an Integer.
	 */
	HashMap startupProcesses, runningProcesses;
	Timer killTimer;
	ActivityManager activityManager;
	/**
	 * Whether the last cycle killed nothing, and whether the last two cycles both killed nothing.
	 */
	Boolean wasIdle = false;
	Boolean idleTwice = false;
	private Context mContext;
	private boolean lastScreenOff = false;
	boolean prevent;
	boolean cnModeEnabled;
	private boolean includeSystem;	
	ExitBroadcaster shell = new ExitBroadcaster();
	/**
	 * Names killed since the timer last started; a name found here again marks a self restarter.
	 */
	ArrayList killedProcesses;
	private BroadcastReceiver screenReceiver;

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * Initialize service
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;

		ProcessUtils.init();
		Utils.getInstance().init(mContext);
		
		Log.i(AppInfo.logTag, "===============");
		Log.i(AppInfo.logTag, "Service started");
		Log.i(AppInfo.logTag, "===============");
		
		ProcessStore.setContext(mContext);
		
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		screenReceiver = new ScreenReceiver(this);
		// Listens for screen on and off broadcasts; onDestroy unregisters the receiver.
		registerReceiver(screenReceiver, filter);
		
		// Preference values used until an intent with the prevent extra replaces them.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		prevent = prefs.getBoolean("prevent", false);
		cnModeEnabled = prefs.getBoolean("cnmodeEnabled", false);
		includeSystem = prefs.getBoolean("enableSystem", false);
	}

	int killCycle;

	/**
	 * Start timer which kills processes
	 */
	private void startKillTimer() {
		Log.i(AppInfo.logTag,"startKillTimer started");

		// Every timer start resets the cycle, the idle flags and the killed list, so self
		// restarter detection begins afresh.
		killCycle = 1;
		wasIdle = false;
		idleTwice = false;

		activityManager = (ActivityManager)getSystemService(Service.ACTIVITY_SERVICE);
		startupProcesses = ProcessUtils.loadStartupProcesses(includeSystem, true);
		killedProcesses = new ArrayList();
		
		// A cancelled java.util.Timer cannot be scheduled again, so the old timer is stopped and a
		// new one is created, leaving only one running.
		if (killTimer != null)
			killTimer.cancel();

		killTimer = new Timer();
		// First run after 5 seconds, then every 5 seconds.
		killTimer.schedule(new KillTask(this),5000, 5000);
	}

	@Override 
	public void onStart(Intent intent, int startId) { 
		handleIntent(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags,int startId) {
		handleIntent(intent);
		// START_STICKY lets the system restart the service with a null intent, which handleIntent
		// tolerates.
		return START_STICKY;
	}

	/** 
	 * Handle received intent
	 */
	private void handleIntent(Intent intent) {
		if(intent != null) {
			if(intent.hasExtra("screen_state") && prevent) {
				boolean isOff = intent.getBooleanExtra("screen_state", false);

				if(isOff)
					Log.i(AppInfo.logTag,"Screen off, lastScreenOffStatus:"+lastScreenOff);
				else
					Log.i(AppInfo.logTag,"Screen on, lastScreenOffStatus:"+lastScreenOff);

				// The timer starts only on an off to on change: an off event followed by an on
				// event starts it, while an on event that follows another on event does nothing.
				if(!isOff) {
					if(lastScreenOff) {
						startKillTimer();
					} 
				}

				lastScreenOff = isOff;
			}

			if(intent.hasExtra("boot")) {
				boolean isBoot = intent.getBooleanExtra("boot", false);

				if(isBoot)
					startKillTimer();
			}
			
			// New settings stop the current timer; it restarts only on the next boot intent or
			// screen-on.
			if(intent.hasExtra("prevent")) {
				prevent = intent.getBooleanExtra("prevent", false);
				cnModeEnabled = intent.getBooleanExtra("chuck", false);
				includeSystem = intent.getBooleanExtra("system", false);
				if (killTimer != null)
					killTimer.cancel();
			}
		}
	}

	/**
	 * Binder returned to bound clients
	 */
	private final IBinder binder = new ServiceBinder(this);
	
	/**
	 * Perform service destroyal
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();		
		unregisterReceiver(screenReceiver);
		if (killTimer != null)
			killTimer.cancel();
		Log.i(AppInfo.logTag, "===============");
		Log.i(AppInfo.logTag, "Service destroyed");
		Log.i(AppInfo.logTag, "===============");	
	}

	/**
	 * Kills running startup processes; a process seen again after being killed is recorded as a self restarter
	 */
	void killSelected() {
		Log.i(AppInfo.logTag,"killSelected started");
		// Runs on the Timer's own thread, not on the main thread.
		runningProcesses = AutorunUtils.getRunningProcesses(mContext);
		int killed = 0;
		for (String process : (Set<String>) runningProcesses.keySet()) {
			if (startupProcesses.containsKey(process)) {
				// A process killed in cycle 1 and found running in cycle 2 is recorded as a self
				// restarter and is killed again.
				if (killedProcesses.contains(process)) {
					ProcessStore.save().addSelfRestarter(process);
					Log.i(AppInfo.logTag,"self restarter process: "+process);
				}
				killedProcesses.add(process);
				int pid = (Integer)runningProcesses.get(process);
				try {
					// In this mode a rooted device with a nonzero pid gets a kill -9 through the
					// shell; in every other case restartPackage is used.
					if (cnModeEnabled) {
						if (AppChecker.isRooted() && pid != 0)
							shell.runCommand(String.format("kill -9 %s", pid), true);
						else
							activityManager.restartPackage(process);
					} else {
						activityManager.restartPackage(process);
					}
				} catch (Exception e) {
					Log.i(AppInfo.logTag,"process "+process+" could not be terminated");
				}
				// The counter goes up even when the kill attempt threw.
				killed++;
				Log.i(AppInfo.logTag,"killed process: "+process);
			}
		}
		Log.i(AppInfo.logTag,"killed "+killed+" processes in this turn");
		// Two cycles in a row with no kills set idleTwice to true; any kill clears both flags.
		idleTwice = wasIdle && killed == 0;
		wasIdle = killed == 0;
	}
}
