package com.rs.autorun.misc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.rs.autorun.autorun.AutorunService;

/**
 * The middle version's watcher: autorun.AutorunService, which OtherReceiver starts again on the
 * periodic alarm. ActionbarActivity switches it with the prevent setting.
 */
public final class Watcher {

	private Watcher() {
	}

	/**
	 * On, OtherReceiver is enabled again (it disables itself while prevent is off) and the service
	 * is started with the given flags; off, both are stopped.
	 */
	public static void setEnabled(Context context, boolean enabled, Bundle flags) {
		context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, OtherReceiver.class),
				enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);
		Intent service = new Intent(context, AutorunService.class);
		if (enabled) {
			if (flags != null)
				service.putExtras(flags);
			context.startService(service);
		} else {
			context.stopService(service);
		}
	}
}
