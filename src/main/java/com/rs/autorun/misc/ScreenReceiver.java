/*
 * Tracks screen-off and screen-on broadcasts and passes the latest state to the service class that
 * created it. It does this by starting that service with a boolean "screen_state" extra on every
 * broadcast it gets.
 */
package com.rs.autorun.misc;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ScreenReceiver extends BroadcastReceiver {

    /**
     * Starts false and keeps its last value for any other action, so such broadcasts resend the
     * previous state.
     */
    private boolean screenOff;

    /** The service that registered this receiver, this version's or the oldest: it gets the screen state. */
    private final Class<? extends Service> service;

    public ScreenReceiver(Service service) {
        // Only the class is kept, and each broadcast reaches the service through a new
        // startService intent rather than a call on the instance.
        this.service = service.getClass();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            screenOff = true;
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            screenOff = false;
        }


        Intent i = new Intent(context, service);
        i.putExtra("screen_state", screenOff);
        context.startService(i);
    }
}
