package com.rs.autorun.misc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rs.autorun.autorun.AutorunService;

public class ScreenReceiver extends BroadcastReceiver {

    /**
     * Actions other than screen on or off leave this flag as it was. The service is still started
     * with the flag's last value, which is false on a new instance.
     */
    private boolean screenOff;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            screenOff = true;
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            screenOff = false;
        }


        Intent i = new Intent(context, AutorunService.class);
        i.putExtra("screen_state", screenOff);
        context.startService(i);
    }
}
