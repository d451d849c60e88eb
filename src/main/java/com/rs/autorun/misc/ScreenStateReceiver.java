/*
 * Turns screen on and off broadcasts into an autorun job and sends the last known state as the
 * boolean "screen_state" extra. Any other action leaves the field unchanged and sends the stored
 * value again.
 */
package com.rs.autorun.misc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public final class ScreenStateReceiver extends BroadcastReceiver {
	private boolean screenOff;

	@Override
	public final void onReceive(Context ctx, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
			screenOff = true;
		} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
			screenOff = false;
		}
		Bundle extras = new Bundle();
		extras.putBoolean("screen_state", screenOff);
		AutorunUtils.startAutorunService(ctx, extras);
	}
}
