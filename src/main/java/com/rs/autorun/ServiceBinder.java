package com.rs.autorun;

import android.os.Binder;

/**
 * Binder that AutorunService hands to bound clients.
 */
final class ServiceBinder extends Binder {
	ServiceBinder(AutorunService service) {
	}
}
