/*
 * Reacts to each broadcast it receives by reading the "prevent" flag from the default shared
 * preferences. When the flag is set it starts AutorunService; otherwise it disables its own
 * component and stops that service. Once disabled, Android delivers no more broadcasts to this
 * receiver until its component is enabled again.
 */
package com.rs.autorun.misc;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.rs.autorun.autorun.AutorunService;

import com.rs.device.AppConfig;

/**
 * <b>Other receiver</b>
 * <p>
 * Listens for other events and enables or disables the service as needed.
 */
public class OtherReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    if (!AppConfig.silent)
      Log.v(AppConfig.LOG_TAG, "=======" + intent.getAction() + " intent received=======");
    final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    // A missing key reads as false, so with no stored preference the receiver takes the disabling
    // branch.
    final boolean preventEnabled = defaultSharedPreferences.getBoolean("prevent", false);
    if (preventEnabled) {
      if (!AppConfig.silent)
        Log.v(AppConfig.LOG_TAG, "=======" + " ...and starting service" + "=======");
      final Intent serviceIntent = new Intent(context, AutorunService.class);
      context.startService(serviceIntent);
    } else {
      if (!AppConfig.silent)
        Log.i(AppConfig.LOG_TAG, "Disabling OtherReceiver");
      // disable receiver itself and stop autorun service
      context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, OtherReceiver.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
      // The component is switched off before the service is stopped, so a later broadcast cannot
      // start the service again while "prevent" stays off.
      context.stopService(new Intent(context, AutorunService.class));
    }
  }

}
