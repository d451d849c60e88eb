/*
 * Restarts the autorun service through AutorunUtils whenever a broadcast arrives, but only if the
 * "prevent" flag in the default shared preferences is true; the flag counts as false when it has
 * never been stored.
 */
package com.rs.autorun.misc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.rs.device.AppConfig;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!AppConfig.isRelease) {
            Log.v(AppConfig.logTag, "=======" + intent.getAction() + " intent received=======");
        }

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final boolean prevent = prefs.getBoolean("prevent", false);

        // The intent's action is never checked, so every broadcast delivered here is handled the
        // same way.
        if (prevent) {
            AutorunUtils.startAutorunService(context, null);

        }
    }

}
