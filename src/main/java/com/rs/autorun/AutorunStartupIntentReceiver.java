package com.rs.autorun;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.rs.autorun.misc.AppPreferences;
import com.rs.autorun.misc.AutorunUtils;
import com.rs.device.AppConfig;

/**
 * A BroadcastReceiver that is activated when the phone was started
 * (action ACTION_BOOT_COMPLETED)
 * <p/>
 * See AndroidManifest.xml
 */
public class AutorunStartupIntentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {
		// Any other action delivered here is ignored.
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			Log.i(AppConfig.TAG, "===============");
			Log.i(AppConfig.TAG, "Autorun startup init");
			Log.i(AppConfig.TAG, "===============");

			// Start autorun service especially for boot
			final Bundle extras = new Bundle();
			// Marks this service start as coming from boot; the dashboard passes prevent, chuck
			// and system extras instead.
			extras.putBoolean("boot", true);
			AutorunUtils.startAutorunService(context, extras);

			// The periodic alarm is set up only when prevention is enabled.
			if (AppPreferences.getInstance(context).preventEnabled) {
				AutorunUtils.startPeriodicAlarm(context);
			}
		}
	}

}
