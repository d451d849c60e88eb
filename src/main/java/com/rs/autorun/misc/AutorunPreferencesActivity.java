/*
 * Builds the settings screen from R.xml.autorunpreferences, points the link entries at browser,
 * store and in-app intents, and locks paid options according to ProStatus. refreshPreferences
 * applies that locking once in onCreate and again whenever ActivityHandler, registered with
 * ProStatus, gets a message. While the screen is resumed, onSharedPreferenceChanged reacts to
 * edits: it starts a donator-code check, stops cnmodeEnabled and enableSystem from both staying
 * on, and offers a restart when enableAdvanced changes. onPause reloads AppPreferences after every
 * visit. The nested listener classes are named versions of the anonymous link listeners.
 */
package com.rs.autorun.misc;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.rs.device.AnalyticsConstants;
import com.rs.device.AppConfig;
import com.rs.device.AppIntents;
import com.rs.device.AppUtils;
import com.rs.device.DeviceCapabilities;
import com.rs.device.ProStatus;
import com.rs.device.RootShell;
import com.rs.autorun.MyActionbarActivity;
import com.rs.autorun.MyApplication;
import com.rs.autorun.R;
import com.rs.applist.ApplistActivity;

import java.lang.ref.WeakReference;

public class AutorunPreferencesActivity extends PreferenceActivity implements OnSharedPreferenceChangeListener {

    /**
     * Checkbox and link preferences are looked up by key in onCreate; refreshPreferences
     * reconfigures the checkboxes and onSharedPreferenceChanged reads them.
     */
    private CheckBoxPreference preventPreference;
    private CheckBoxPreference cnModePreference;
    private CheckBoxPreference systemPreference;
    private CheckBoxPreference advancedPreference;
    private CheckBoxPreference hideProPreference;
    private Preference donatePreference;
    private Preference proPreference;
    private Preference homePreference;
    private Preference faqPreference;
    private Preference otherPreference;
    private Preference betaPreference;
    /**
     * Set to this in onCreate. The anonymous listeners and ApplistLinkListener use it as the
     * Context for intents, so it is null until onCreate has run.
     */
    AutorunPreferencesActivity activity;
    /**
     * Holds the activity only through a WeakReference, so a message that arrives after the screen
     * has closed does not keep the activity in memory; it is registered with ProStatus in
     * onCreate.
     */
    private final ActivityHandler handler = new ActivityHandler(this);

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // The forceEnglish locale override is applied before the preference XML is inflated below.
        if (AppPreferences.getInstance(this).forceEnglish) {
            AppUtils.forceEnglishLocale(this);
        }
        // The handler was created on the main thread during construction, so it cannot process a
        // message until onCreate returns and the preference fields below are assigned.
        ProStatus.addHandler(handler);
        addPreferencesFromResource(R.xml.autorunpreferences);

        // Each key must exist in the XML: a missing key returns null and the later listener or
        // setChecked calls throw, and a cast fails if the XML entry is not a checkbox.
        cnModePreference = (CheckBoxPreference) findPreference("cnmodeEnabled");
        preventPreference = (CheckBoxPreference) findPreference("prevent");
        systemPreference = (CheckBoxPreference) findPreference("enableSystem");
        advancedPreference = (CheckBoxPreference) findPreference("enableAdvanced");
        hideProPreference = (CheckBoxPreference) findPreference("hidePro");
        donatePreference = findPreference("donate");
        proPreference = findPreference("pro");
        homePreference = findPreference("home");
        faqPreference = findPreference("faq");
        otherPreference = findPreference("other");
        betaPreference = findPreference("beta");

        // Each link listener returns false, so the click is not marked as handled; if no app can
        // take the intent, the only result is a log entry, with no message to the user.
        homePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent;
                try {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.homepageUrl));
                    startActivity(intent);
                } catch (android.content.ActivityNotFoundException anfe) {
                    Log.e(AppConfig.logTag, "No browser installed", anfe);
                }
                return false;
            }

        });

        final Preference appPreference = findPreference("recommended");
        appPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                try {
                    Intent intent = new Intent(activity, com.rs.applist.ApplistActivity.class);
                    startActivity(intent);
                } catch (android.content.ActivityNotFoundException anfe) {
                    Log.e(AppConfig.logTag, "couldn't start ApplistActivity", anfe);
                }
                return false;
            }
        });

        final Preference privacyPolicyPreference = findPreference("privacy");
        privacyPolicyPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent;
                try {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.privacyPolicyUrl));
                    startActivity(intent);
                } catch (android.content.ActivityNotFoundException anfe) {
                    Log.e(AppConfig.logTag, "No browser installed", anfe);
                }
                return false;
            }

        });

        // The faq entry opens whatever AppIntents.createStoreIntent builds, and only
        // ActivityNotFoundException is caught.
        faqPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent;

                try {
                    intent = AppIntents.createStoreIntent();
                    startActivity(intent);
                } catch (android.content.ActivityNotFoundException anfe) {
                    Log.e(AppConfig.logTag, "No browser installed", anfe);
                }
                return false;
            }

        });

        final Preference debugPreference = findPreference("trouble");
        debugPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent;
                try {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.troubleshootingUrl));
                    startActivity(intent);
                } catch (android.content.ActivityNotFoundException anfe) {
                    Log.e(AppConfig.logTag, "No browser installed", anfe);
                }
                return false;
            }

        });

        otherPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent;
                try {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio"));
                    startActivity(intent);
                } catch (android.content.ActivityNotFoundException anfe) {
                    // Hmm, market is not installed
                    Log.e(AppConfig.logTag, "No market installed", anfe);
                }
                return false;
            }

        });

        betaPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                try {
                    // Log betaLinkClicked Event to analytics
                    MyApplication.getAnalyticsTracker().a(new HitBuilders.b().a(AnalyticsConstants.betaCategory)
                            .b(AnalyticsConstants.betaAction).c("betaLinkClicked")
                            .a());
                    // The tracker call above runs before startActivity, so it still happens when
                    // startActivity then throws ActivityNotFoundException.
                    final String packageName = "com.rs.autorun";
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/apps/testing/" + packageName));
                    startActivity(intent);
                } catch (android.content.ActivityNotFoundException anfe) {
                    Log.e(AppConfig.logTag, "No browser installed", anfe);
                }

                return false;
            }

        });

        // The donate entry is not touched by the ProStatus locking in refreshPreferences.
        donatePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.donateUrl)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    Log.e(AppConfig.logTag, "No browser installed", anfe);
                }
                return false;
            }
        });

        // Applies the paid-feature locking once, after every preference has been looked up;
        // ActivityHandler calls this again each time it handles a message.
        refreshPreferences();
    }

    /**
     * All three configure calls get the same flag, which is true only when ProStatus.isDonator and
     * isPro() both hold. For example, isDonator true with isPro() false locks prevent and
     * cnmodeEnabled and leaves the pro entry as a store link.
     */
    private void refreshPreferences() {
        configurePrevent(ProStatus.isDonator && ProStatus.isPro());
        configureCnMode(ProStatus.isDonator && ProStatus.isPro());
        configurePro(ProStatus.isDonator && ProStatus.isPro());

    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onResume() {
        super.onResume();
        // Registering here means edits are handled only while the screen is in the foreground;
        // onPause removes the listener.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        // Runs on every pause, including when the screen is finishing, after the change listener
        // has been removed.
        AppPreferences.getInstance(this).loadPreferences(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @SuppressWarnings("deprecation")
    private void configurePrevent(boolean isDonator) {
        OnPreferenceClickListener listener;
        if (isDonator) {
            listener = null;
            preventPreference.setOnPreferenceClickListener(listener);
        } else {
            listener = new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference arg0) {
                    AutorunUtils.openBuyProVersion(AutorunPreferencesActivity.this);
                    preventPreference.setChecked(false);
                    return true;
                }
            };
            preventPreference.setOnPreferenceClickListener(listener);
            if (ProStatus.onlineChecked) {
                preventPreference.setChecked(false);
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void configurePro(boolean isPro) {
        if (isPro) {
            proPreference.setEnabled(false);

            if (ProStatus.checkStarted) {
                hideProPreference.setEnabled(true);
                // The box starts checked when AppUtils.isComponentEnabled reports the
                // ".pro.MainActivity" component of the ".pro" package as not enabled.
                hideProPreference.setChecked(!AppUtils.isComponentEnabled(activity, AppConfig.packageName + ".pro",
                        AppConfig.packageName + ".pro.MainActivity", true));
                hideProPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // config is the checked state read when the listener runs. The box is then
                        // set to the inverse of what setComponentEnabled returns. If that differs
                        // from config, the root-needed toast is shown. For example, config true
                        // and a return of true set the box to false, which differs, so the toast
                        // appears; config true and a return of false leave it true, so no toast
                        // appears.
                        boolean config = hideProPreference.isChecked();
                        hideProPreference.setChecked(!AppUtils.setComponentEnabled(activity, AppConfig.packageName + ".pro", AppConfig.packageName + ".pro.MainActivity", !config));
                        if (config != hideProPreference.isChecked()) {
                            AppUtils.showToastForDuration(getString(R.string.pop_rootneededforfeature), activity, Toast.LENGTH_LONG);
                        }
                        return true;
                    }
                });
            }
        } else {
            proPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(
                        Preference preference) {
                    AppUtils.openPlayStore(AutorunPreferencesActivity.this);
                    return false;
                }
            });
        }
    }

    @SuppressWarnings("deprecation")
    private void configureCnMode(boolean isPro) {
        OnPreferenceClickListener listener;
        if (DeviceCapabilities.isRooted()) {
            if (isPro) {
                listener = null;
                cnModePreference.setOnPreferenceClickListener(listener);
            } else {
                listener = new Preference.OnPreferenceClickListener() {

                    @Override
                    public boolean onPreferenceClick(Preference arg0) {
                        AutorunUtils.openBuyProVersion(AutorunPreferencesActivity.this);
                        cnModePreference.setChecked(false);
                        return true;
                    }
                };
                cnModePreference.setOnPreferenceClickListener(listener);
                if (ProStatus.onlineChecked) {
                    cnModePreference.setChecked(false);
                }

            }
        } else {
            cnModePreference.setEnabled(false);
        }
    }


    @SuppressWarnings("unused")
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        // Keys are compared case-insensitively. A change to the donator code calls
        // ProStatus.checkProStatus with the trimmed text, but only when AppUtils reports a network
        // connection. A LicenseException is dropped here without feedback; the only user-visible
        // response on this screen comes from ActivityHandler's toast when it gets a message.
        if (key.equalsIgnoreCase("donator")) {
            EditTextPreference donatorPreference = (EditTextPreference) findPreference("donator");
            if (AppUtils.isNetworkConnected(getApplicationContext(), false)) {
                String donatorCode = donatorPreference.getText().trim();
                try {
                    ProStatus.checkProStatus(donatorCode, false);
                } catch (ProStatus.LicenseException e) {
                }
            }
        }

        // cnmodeEnabled and enableSystem are kept mutually exclusive. Turning one on unchecks the
        // other and, if the other was on, shows dialog 0. The change event that the uncheck causes
        // does nothing, because each block runs only when its own box is checked, so the two
        // handlers cannot loop. Here the exclusion applies only when RootShell reports root;
        // otherwise enableSystem stays as it was.
        if (key.equalsIgnoreCase("cnmodeEnabled") && cnModePreference.isChecked()) {
            if (RootShell.isRooted()) {
                RootShell.getInstance().runCommand("exit");
                if (systemPreference.isChecked()) {
                    showDialog(0);
                }
                systemPreference.setChecked(false);
            }
        }

        // Mirrors the block above without a root check: turning enableSystem on always clears
        // cnmodeEnabled, and shows dialog 0 only if cnmodeEnabled was set.
        if (key.equalsIgnoreCase("enableSystem") && systemPreference.isChecked()) {
            if (cnModePreference.isChecked()) {
                showDialog(0);
            }
            cnModePreference.setChecked(false);
        }

        // The toast appears only when the option is turned on, but dialog 1, the restart prompt,
        // appears on every change, on or off.
        if (key.equalsIgnoreCase("enableAdvanced")) {
            if (advancedPreference.isChecked()) {
                AppUtils.showToast(getText(R.string.pref_advanced_sum), activity);
            }
            showDialog(1);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(int id) {
        // The base result is discarded and both dialogs are built here. Under the managed-dialog
        // API, showDialog keeps the Dialog it gets for each id, so this runs once per id and later
        // showDialog calls reuse that dialog.
        super.onCreateDialog(id);
        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        androidx.appcompat.app.AlertDialog dialog;
        switch (id) {
            case 0:
                dialog = builder.b(getString(R.string.dialog_chuck))
                        .a(true)
                        .a(getString(R.string.title_warning))
                        .c(getString(R.string.btn_close), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        })
                        .a();
                break;
            case 1:
                dialog = builder.b(getString(R.string.dialog_restart))
                        .a(true)
                        .a(getString(R.string.title_warning))
                        .a("Yes", new DialogInterface.OnClickListener() {
                            // Restarts the UI by finishing this screen and then starting
                            // MyActionbarActivity; the "Yes" and "No" labels are literal strings,
                            // not resources.
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                                startActivity(new Intent(activity, MyActionbarActivity.class));
                            }
                        })
                        .b("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        }).a();
                break;
            // Any id other than 0 or 1 yields null, so no dialog is shown.
            default:
                dialog = null;
        }

        return dialog;
    }

    /**
     * Ignores the message content: each message shows the thank-you toast with
     * ProStatus.donatorName when both paid flags hold, or pop_donate_nf otherwise, and then
     * re-runs refreshPreferences.
     */
    static final class ActivityHandler extends Handler {

        private final WeakReference<AutorunPreferencesActivity> activityRef;

        ActivityHandler(AutorunPreferencesActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void handleMessage(Message msg) {
            final AutorunPreferencesActivity activity = activityRef.get();
            // Messages that arrive after the activity has been collected, or while it is
            // finishing, are dropped without a toast.
            if (activity != null && !activity.isFinishing()) {
                if (ProStatus.isDonator && ProStatus.isPro()) {
                    AppUtils.showToast(
                            (activity.getString(R.string.pop_donate_thank) + " " + ProStatus.donatorName + "."),
                            activity.getApplicationContext());
                } else {
                    AppUtils.showToast(activity.getString(R.string.pop_donate_nf), activity.getApplicationContext());
                }
                activity.refreshPreferences();
            }
        }
    }

    /**
     * Named version of the anonymous beta listener in onCreate: it calls the analytics tracker
     * with the beta constants and the "betaLinkClicked" label, then opens the testing page for the
     * literal package name. Unlike ActivityHandler, it holds the activity strongly.
     */
    static final class BetaTestingLinkListener implements Preference.OnPreferenceClickListener
    {
        final AutorunPreferencesActivity preferencesActivity;

        BetaTestingLinkListener(AutorunPreferencesActivity activity)
        {
            preferencesActivity = activity;
        }

        @Override
        public final boolean onPreferenceClick(Preference preference)
        {
            try
            {
                MyApplication.getAnalyticsTracker().a(new HitBuilders.b().a(AnalyticsConstants.betaCategory).b(AnalyticsConstants.betaAction).c("betaLinkClicked").a());
                String packageName = "com.rs.autorun";
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/apps/testing/" + packageName));
                preferencesActivity.startActivity(intent);
            }
            catch (ActivityNotFoundException e)
            {
                Log.e(AppConfig.logTag, "No browser installed", e);
            }
            return false;
        }
    }

    /**
     * Named version of the anonymous homepage listener in onCreate; it holds the activity
     * strongly.
     */
    static final class HomepageLinkListener implements Preference.OnPreferenceClickListener
    {
        final AutorunPreferencesActivity preferencesActivity;

        HomepageLinkListener(AutorunPreferencesActivity activity)
        {
            preferencesActivity = activity;
        }

        @Override
        public final boolean onPreferenceClick(Preference preference)
        {
            try
            {
                // Opens AppConfig.homepageUrl with a VIEW intent. If no app handles it, the error is
                // logged and the click returns false.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.homepageUrl));
                preferencesActivity.startActivity(intent);
            }
            catch (ActivityNotFoundException e)
            {
                Log.e(AppConfig.logTag, "No browser installed", e);
            }
            return false;
        }
    }

    /**
     * Named version of the anonymous recommended-apps listener. It reads the activity's activity
     * field as its Context, so it needs onCreate to have run first.
     */
    static final class ApplistLinkListener implements Preference.OnPreferenceClickListener
    {
        final AutorunPreferencesActivity preferencesActivity;

        ApplistLinkListener(AutorunPreferencesActivity activity)
        {
            preferencesActivity = activity;
        }

        @Override
        public final boolean onPreferenceClick(Preference preference)
        {
            try
            {
                Intent intent = new Intent(preferencesActivity.activity, ApplistActivity.class);
                preferencesActivity.startActivity(intent);
            }
            catch (ActivityNotFoundException e)
            {
                Log.e(AppConfig.logTag, "couldn't start ApplistActivity", e);
            }
            return false;
        }
    }

    /**
     * Opens AppConfig.privacyPolicyUrl with a VIEW intent. If no app can handle it, the error is logged and
     * the click still returns false.
     */
    static final class PrivacyPolicyLinkListener implements Preference.OnPreferenceClickListener
    {
        final AutorunPreferencesActivity preferencesActivity;

        PrivacyPolicyLinkListener(AutorunPreferencesActivity activity)
        {
            preferencesActivity = activity;
        }

        @Override
        public final boolean onPreferenceClick(Preference preference)
        {
            try
            {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.privacyPolicyUrl));
                preferencesActivity.startActivity(intent);
            }
            catch (ActivityNotFoundException e)
            {
                Log.e(AppConfig.logTag, "No browser installed", e);
            }
            return false;
        }
    }

    /**
     * Named version of the faq listener: it starts the intent from AppIntents.createStoreIntent,
     * and if nothing handles it, logs "No browser installed".
     */
    static final class StoreLinkListener implements Preference.OnPreferenceClickListener
    {
        final AutorunPreferencesActivity preferencesActivity;

        StoreLinkListener(AutorunPreferencesActivity activity)
        {
            preferencesActivity = activity;
        }

        @Override
        public final boolean onPreferenceClick(Preference preference)
        {
            Intent intent;
            try
            {
                intent = AppIntents.createStoreIntent();
                preferencesActivity.startActivity(intent);
            }
            catch (ActivityNotFoundException e)
            {
                Log.e(AppConfig.logTag, "No browser installed", e);
            }
            return false;
        }
    }

    /**
     * Named version of the trouble listener; it opens AppConfig.troubleshootingUrl and only logs
     * if no app handles it.
     */
    static final class TroubleshootingLinkListener implements Preference.OnPreferenceClickListener
    {
        final AutorunPreferencesActivity preferencesActivity;

        TroubleshootingLinkListener(AutorunPreferencesActivity activity)
        {
            preferencesActivity = activity;
        }

        @Override
        public final boolean onPreferenceClick(Preference preference)
        {
            try
            {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.troubleshootingUrl));
                preferencesActivity.startActivity(intent);
            }
            catch (ActivityNotFoundException e)
            {
                Log.e(AppConfig.logTag, "No browser installed", e);
            }
            return false;
        }
    }

    /**
     * Named version of the "other" listener; it opens the developer page on Google Play and logs
     * "No market installed" if no app handles it.
     */
    static final class DeveloperAppsLinkListener implements Preference.OnPreferenceClickListener
    {
        final AutorunPreferencesActivity preferencesActivity;

        DeveloperAppsLinkListener(AutorunPreferencesActivity activity)
        {
            preferencesActivity = activity;
        }

        @Override
        public final boolean onPreferenceClick(Preference preference)
        {
            try
            {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio"));
                preferencesActivity.startActivity(intent);
            }
            catch (ActivityNotFoundException e)
            {
                Log.e(AppConfig.logTag, "No market installed", e);
            }
            return false;
        }
    }


}
