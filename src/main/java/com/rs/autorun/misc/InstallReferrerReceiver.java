package com.rs.autorun.misc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.rs.device.AnalyticsConstants;
import com.rs.device.AppConfig;
import com.rs.autorun.MyApplication;

/**
 * Reports the "referrer" extra of the received intent to analytics.
 */
public class InstallReferrerReceiver extends BroadcastReceiver {
    /**
     * Only the "referrer" extra is read. A missing or empty value returns before any analytics
     * call.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Extract referral URL from the intent
        String referrer = intent.getStringExtra("referrer");

        // Make sure there is a referral URL
        if (referrer == null || referrer.equalsIgnoreCase("")) return;
        // Any exception from the tracker or logging is caught and logged here, so a reporting
        // failure never escapes onReceive.
        try {
            MyApplication.getAnalyticsTracker().a((new HitBuilders.b())
                    .a(AnalyticsConstants.referrerCategory).b(AnalyticsConstants.referrerAction)
                    .c(referrer).a());

            // Log the referral URL
            Log.v(AppConfig.logTag, "Referrer is: " + referrer);
        } catch (Exception e) {
            // Log any problems
            Log.e(AppConfig.logTag, "Problem in InstallReferrerReceiver", e);
        }
    }

}
