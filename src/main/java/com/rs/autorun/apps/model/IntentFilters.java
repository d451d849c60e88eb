/*
 * Defines fixed lists of Android broadcast action strings, filled once by the static initializer
 * when the class is first used, and exposes them two ways: allActions as one flat list, and
 * getFilterGroups as a map from a localized group title to one of eight themed lists. The eight
 * group lists stay private and are reachable only through that map, which holds the very same list
 * objects rather than copies. Every action in the eight groups is also written out in allActions,
 * next to many actions that belong to no group, so the two views must be edited together to stay
 * consistent.
 */
package com.rs.autorun.apps.model;

import android.content.Context;

import com.rs.autorun.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds only static state; nothing here needs an instance.
 */
public final class IntentFilters {

    /**
     * Three actions: the two boot-completion actions plus the Telephony SECRET_CODE action, which
     * therefore sits under the boot title rather than with the SMS group.
     */
    private static ArrayList<String> bootActions;
    /**
     * 43 actions under android.bluetooth, mixing the adapter, device, devicepicker, headset and
     * a2dp action namespaces with a second set of intent.action names.
     */
    private static ArrayList<String> bluetoothActions;
    /**
     * Seven actions, all sharing the android.net.wifi prefix, two of them under its supplicant
     * sub-namespace.
     */
    private static ArrayList<String> wifiActions;
    /**
     * Seven PACKAGE_* actions covering additions, changes, data clears, installs, removals,
     * replacements and restarts.
     */
    private static ArrayList<String> packageActions;
    /**
     * Nine messaging actions: data and text SMS received, SMS rejected, SIM full, WAP push, a
     * send-message action and three from com.android.mms.transaction.
     */
    private static ArrayList<String> smsActions;
    /**
     * Two actions, storage low and storage back to normal.
     */
    private static ArrayList<String> storageActions;
    /**
     * The four APPWIDGET_* actions: update, enabled, disabled and deleted.
     */
    private static ArrayList<String> widgetActions;
    /**
     * Two actions, power connected and power disconnected.
     */
    private static ArrayList<String> powerActions;
    /**
     * Public flat list holding every action of the eight groups plus ungrouped ones such as
     * airplane mode, battery, media, screen, phone state, device admin and text-to-speech actions.
     * It is one shared mutable list, so an add or remove made anywhere is seen by every later
     * reader.
     */
    public static ArrayList<String> allActions;

    /**
     * Null until the first getFilterGroups call builds it; being public and non-final, setting it
     * back to null makes the next call rebuild it from the caller's current strings.
     */
    public static HashMap<CharSequence, ArrayList<String>> filterGroups = null;

    static {
        // Runs once when the class is initialized, so every list below is filled before
        // getFilterGroups or any read of allActions can reach it. Entries are stored exactly as
        // written; nothing here checks them against platform constants.
        bootActions = new ArrayList<String>();
        bootActions.add("android.intent.action.PRE_BOOT_COMPLETED");
        bootActions.add("android.intent.action.BOOT_COMPLETED");
        bootActions.add("android.provider.Telephony.SECRET_CODE");

        bluetoothActions = new ArrayList<String>();
        // Up to the a2dp.intent entry the names use the a2dp, adapter, device, devicepicker and
        // headset action namespaces.
        bluetoothActions.add("android.bluetooth.a2dp.action.SINK_STATE_CHANGED");
        bluetoothActions.add("android.bluetooth.adapter.action.DISCOVERY_FINISHED");
        bluetoothActions.add("android.bluetooth.adapter.action.DISCOVERY_STARTED");
        bluetoothActions.add("android.bluetooth.adapter.action.LOCAL_NAME_CHANGED");
        bluetoothActions.add("android.bluetooth.adapter.action.SCAN_MODE_CHANGED");
        bluetoothActions.add("android.bluetooth.adapter.action.STATE_CHANGED");
        bluetoothActions.add("android.bluetooth.device.action.PAIRING_REQUEST");
        bluetoothActions.add("android.bluetooth.device.action.ACL_CONNECTED");
        bluetoothActions.add("android.bluetooth.device.action.ACL_DISCONNECTED");
        bluetoothActions.add("android.bluetooth.device.action.ACL_DISCONNECT_REQUESTED");
        bluetoothActions.add("android.bluetooth.device.action.BOND_STATE_CHANGED");
        bluetoothActions.add("android.bluetooth.device.action.CLASS_CHANGED");
        bluetoothActions.add("android.bluetooth.device.action.FOUND");
        bluetoothActions.add("android.bluetooth.device.action.NAME_CHANGED");
        bluetoothActions.add("android.bluetooth.devicepicker.action.DEVICE_SELECTED");
        bluetoothActions.add("android.bluetooth.devicepicker.action.LAUNCH");
        bluetoothActions.add("android.bluetooth.headset.action.AUDIO_STATE_CHANGED");
        bluetoothActions.add("android.bluetooth.headset.action.STATE_CHANGED");
        // From here the group uses intent.action forms; several share a final segment with entries
        // above, such as DISCOVERY_STARTED and PAIRING_REQUEST, yet are distinct strings.
        bluetoothActions.add("android.bluetooth.a2dp.intent.action.SINK_STATE_CHANGED");
        bluetoothActions.add("android.bluetooth.intent.action.DISCOVERY_COMPLETED");
        bluetoothActions.add("android.bluetooth.intent.action.DISCOVERY_STARTED");
        bluetoothActions.add("android.bluetooth.intent.action.HEADSET_STATE_CHANGED");
        bluetoothActions.add("android.bluetooth.intent.action.NAME_CHANGED");
        bluetoothActions.add("android.bluetooth.intent.action.PAIRING_REQUEST");
        bluetoothActions.add("android.bluetooth.intent.action.PAIRING_CANCEL");
        bluetoothActions.add("android.bluetooth.intent.action.REMOTE_DEVICE_CONNECTED");
        bluetoothActions.add("android.bluetooth.intent.action.REMOTE_DEVICE_DISAPPEARED");
        bluetoothActions.add("android.bluetooth.intent.action.REMOTE_DEVICE_DISCONNECTED");
        bluetoothActions.add("android.bluetooth.intent.action.REMOTE_DEVICE_DISCONNECT_REQUESTED");
        bluetoothActions.add("android.bluetooth.intent.action.REMOTE_DEVICE_FOUND");
        bluetoothActions.add("android.bluetooth.intent.action.REMOTE_NAME_FAILED");
        bluetoothActions.add("android.bluetooth.intent.action.REMOTE_NAME_UPDATED");
        bluetoothActions.add("android.bluetooth.intent.action.BLUETOOTH_STATE_CHANGED");
        bluetoothActions.add("android.bluetooth.intent.action.BOND_STATE_CHANGED_ACTION");
        bluetoothActions.add("android.bluetooth.intent.action.HEADSET_ADUIO_STATE_CHANGED");
        bluetoothActions.add("android.bluetooth.intent.action.SCAN_MODE_CHANGED");
        bluetoothActions.add("android.bluetooth.intent.action.BONDING_CREATED");
        bluetoothActions.add("android.bluetooth.intent.action.BONDING_REMOVED");
        bluetoothActions.add("android.bluetooth.intent.action.DISABLED");
        bluetoothActions.add("android.bluetooth.intent.action.ENABLED");
        bluetoothActions.add("android.bluetooth.intent.action.MODE_CHANGED");
        bluetoothActions.add("android.bluetooth.intent.action.REMOTE_ALIAS_CHANGED");
        bluetoothActions.add("android.bluetooth.intent.action.REMOTE_ALIAS_CLEARED");

        wifiActions = new ArrayList<String>();
        wifiActions.add("android.net.wifi.WIFI_STATE_CHANGED");
        wifiActions.add("android.net.wifi.NETWORK_IDS_CHANGED");
        wifiActions.add("android.net.wifi.RSSI_CHANGED");
        wifiActions.add("android.net.wifi.SCAN_RESULTS");
        wifiActions.add("android.net.wifi.STATE_CHANGE");
        wifiActions.add("android.net.wifi.supplicant.CONNECTION_CHANGE");
        wifiActions.add("android.net.wifi.supplicant.STATE_CHANGE");

        packageActions = new ArrayList<String>();
        packageActions.add("android.intent.action.PACKAGE_ADDED");
        packageActions.add("android.intent.action.PACKAGE_CHANGED");
        packageActions.add("android.intent.action.PACKAGE_DATA_CLEARED");
        packageActions.add("android.intent.action.PACKAGE_INSTALL");
        packageActions.add("android.intent.action.PACKAGE_REMOVED");
        packageActions.add("android.intent.action.PACKAGE_REPLACED");
        packageActions.add("android.intent.action.PACKAGE_RESTARTED");

        smsActions = new ArrayList<String>();
        smsActions.add("android.intent.action.DATA_SMS_RECEIVED");
        smsActions.add("android.provider.Telephony.SIM_FULL");
        smsActions.add("android.provider.Telephony.SMS_RECEIVED");
        smsActions.add("android.provider.Telephony.SMS_REJECTED");
        smsActions.add("android.provider.Telephony.WAP_PUSH_RECEIVED");
        smsActions.add("android.intent.action.SEND_MESSAGE");
        // The last three entries live outside the android namespace, under
        // com.android.mms.transaction.
        smsActions.add("com.android.mms.transaction.MESSAGE_SENT");
        smsActions.add("com.android.mms.transaction.MessageStatusReceiver.MESSAGE_STATUS_RECEIVED");
        smsActions.add("com.android.mms.transaction.SEND_MESSAGE");

        storageActions = new ArrayList<String>();
        storageActions.add("android.intent.action.DEVICE_STORAGE_LOW");
        storageActions.add("android.intent.action.DEVICE_STORAGE_OK");

        widgetActions = new ArrayList<String>();
        widgetActions.add("android.appwidget.action.APPWIDGET_UPDATE");
        widgetActions.add("android.appwidget.action.APPWIDGET_ENABLED");
        widgetActions.add("android.appwidget.action.APPWIDGET_DISABLED");
        widgetActions.add("android.appwidget.action.APPWIDGET_DELETED");

        powerActions = new ArrayList<String>();
        powerActions.add("android.intent.action.ACTION_POWER_CONNECTED");
        powerActions.add("android.intent.action.ACTION_POWER_DISCONNECTED");

        allActions = new ArrayList<String>();
        // The flat list is not laid out like the groups: group blocks come in a different order,
        // are interleaved with ungrouped actions, and the boot group's SECRET_CODE sits among the
        // SMS entries further down.
        allActions.add("android.intent.action.PRE_BOOT_COMPLETED");
        allActions.add("android.intent.action.BOOT_COMPLETED");
        // Ungrouped actions: airplane mode, battery, system dialogs, configuration, locale and
        // date.
        allActions.add("android.intent.action.AIRPLANE_MODE");
        allActions.add("android.intent.action.BATTERY_CHANGED");
        allActions.add("android.intent.action.BATTERY_LOW");
        allActions.add("android.intent.action.BATTERY_OKAY");
        allActions.add("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        allActions.add("android.intent.action.CONFIGURATION_CHANGED");
        allActions.add("android.intent.action.LOCALE_CHANGED");
        allActions.add("android.intent.action.DATE_CHANGED");
        // Same two actions as storageActions.
        allActions.add("android.intent.action.DEVICE_STORAGE_LOW");
        allActions.add("android.intent.action.DEVICE_STORAGE_OK");
        // More ungrouped actions run up to the outgoing-call action, including headset plug, input
        // method, camera and media buttons, and the MEDIA_* mount and scanner events.
        allActions.add("android.intent.action.GTALK_CONNECTED");
        allActions.add("android.intent.action.GTALK_DISCONNECTED");
        allActions.add("android.intent.action.GTALK_DATA_MESSAGE_RECEIVED");
        allActions.add("android.intent.action.HEADSET_PLUG");
        allActions.add("android.intent.action.INPUT_METHOD_CHANGED");
        allActions.add("android.intent.action.MANAGE_PACKAGE_STORAGE");
        allActions.add("android.intent.action.CAMERA_BUTTON");
        allActions.add("android.intent.action.MEDIA_BUTTON");
        allActions.add("android.intent.action.MEDIA_BAD_REMOVAL");
        allActions.add("android.intent.action.MEDIA_CHECKING");
        allActions.add("android.intent.action.MEDIA_EJECT");
        allActions.add("android.intent.action.MEDIA_MOUNTED");
        allActions.add("android.intent.action.MEDIA_NOFS");
        allActions.add("android.intent.action.MEDIA_REMOVED");
        allActions.add("android.intent.action.MEDIA_SCANNER_FINISHED");
        allActions.add("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        allActions.add("android.intent.action.MEDIA_SCANNER_STARTED");
        allActions.add("android.intent.action.MEDIA_SHARED");
        allActions.add("android.intent.action.MEDIA_UNMOUNTABLE");
        allActions.add("android.intent.action.MEDIA_UNMOUNTED");
        allActions.add("android.intent.action.NEW_OUTGOING_CALL");
        // The seven packageActions entries, in the same order.
        allActions.add("android.intent.action.PACKAGE_ADDED");
        allActions.add("android.intent.action.PACKAGE_CHANGED");
        allActions.add("android.intent.action.PACKAGE_DATA_CLEARED");
        allActions.add("android.intent.action.PACKAGE_INSTALL");
        allActions.add("android.intent.action.PACKAGE_REMOVED");
        allActions.add("android.intent.action.PACKAGE_REPLACED");
        allActions.add("android.intent.action.PACKAGE_RESTARTED");
        // Ungrouped actions again, with the two powerActions entries placed in the middle rather
        // than as a block of their own.
        allActions.add("android.intent.action.PROVIDER_CHANGED");
        allActions.add("android.intent.action.REBOOT");
        allActions.add("android.intent.action.SCREEN_OFF");
        allActions.add("android.intent.action.SCREEN_ON");
        allActions.add("android.intent.action.TIMEZONE_CHANGED");
        allActions.add("android.intent.action.TIME_SET");
        allActions.add("android.intent.action.TIME_TICK");
        allActions.add("android.intent.action.UID_REMOVED");
        allActions.add("android.intent.action.UMS_CONNECTED");
        allActions.add("android.intent.action.UMS_DISCONNECTED");
        allActions.add("android.intent.action.USER_PRESENT");
        allActions.add("android.intent.action.WALLPAPER_CHANGED");
        allActions.add("android.intent.action.ACTION_POWER_CONNECTED");
        allActions.add("android.intent.action.ACTION_POWER_DISCONNECTED");
        allActions.add("android.intent.action.ACTION_SHUTDOWN");
        allActions.add("android.intent.action.DOCK_EVENT");
        allActions.add("android.intent.action.ANR");
        allActions.add("android.intent.action.EVENT_REMINDER");
        allActions.add("android.intent.action.EXTERNAL_APPLICATIONS_AVAILABLE");
        allActions.add("android.intent.action.EXTERNAL_APPLICATIONS_UNAVAILABLE");
        allActions.add("android.intent.action.PHONE_STATE");
        allActions.add("android.intent.action.SERVICE_STATE");
        allActions.add("android.intent.action.ANY_DATA_STATE");
        allActions.add("android.intent.action.SIG_STR");
        allActions.add("android.intent.action.DATA_CONNECTION_FAILED");
        allActions.add("android.intent.action.NETWORK_SET_TIME");
        allActions.add("android.intent.action.NETWORK_SET_TIMEZONE");
        allActions.add("android.intent.action.SIM_STATE_CHANGED");
        // Accounts, password, device admin, launcher shortcut, camera picture and connectivity
        // actions; none of them belongs to a group.
        allActions.add("android.accounts.LOGIN_ACCOUNTS_CHANGED");
        allActions.add("android.app.action.ACTION_PASSWORD_CHANGED");
        allActions.add("android.app.action.ACTION_PASSWORD_FAILED");
        allActions.add("android.app.action.ACTION_PASSWORD_SUCCEEDED");
        allActions.add("android.app.action.DEVICE_ADMIN_DISABLED");
        allActions.add("android.app.action.DEVICE_ADMIN_DISABLE_REQUESTED");
        allActions.add("android.app.action.DEVICE_ADMIN_ENABLED");
        allActions.add("com.android.launcher.action.INSTALL_SHORTCUT");
        allActions.add("com.android.launcher.action.UNINSTALL_SHORTCUT");
        allActions.add("com.android.camera.NEW_PICTURE");
        allActions.add("android.net.conn.BACKGROUND_DATA_SETTING_CHANGED");
        allActions.add("android.net.conn.CONNECTIVITY_CHANGE");
        // The SMS block in the order of smsActions, with SECRET_CODE and SPN_STRINGS_UPDATED
        // inserted after WAP_PUSH_RECEIVED.
        allActions.add("android.intent.action.DATA_SMS_RECEIVED");
        allActions.add("android.provider.Telephony.SIM_FULL");
        allActions.add("android.provider.Telephony.SMS_RECEIVED");
        allActions.add("android.provider.Telephony.SMS_REJECTED");
        allActions.add("android.provider.Telephony.WAP_PUSH_RECEIVED");
        allActions.add("android.provider.Telephony.SECRET_CODE");
        allActions.add("android.provider.Telephony.SPN_STRINGS_UPDATED");
        allActions.add("android.intent.action.SEND_MESSAGE");
        allActions.add("com.android.mms.transaction.MESSAGE_SENT");
        allActions.add("com.android.mms.transaction.MessageStatusReceiver.MESSAGE_STATUS_RECEIVED");
        allActions.add("com.android.mms.transaction.SEND_MESSAGE");
        // The seven wifiActions entries, in the same order.
        allActions.add("android.net.wifi.WIFI_STATE_CHANGED");
        allActions.add("android.net.wifi.NETWORK_IDS_CHANGED");
        allActions.add("android.net.wifi.RSSI_CHANGED");
        allActions.add("android.net.wifi.SCAN_RESULTS");
        allActions.add("android.net.wifi.STATE_CHANGE");
        allActions.add("android.net.wifi.supplicant.CONNECTION_CHANGE");
        allActions.add("android.net.wifi.supplicant.STATE_CHANGE");
        // Ungrouped audio and text-to-speech actions.
        allActions.add("android.media.RINGER_MODE_CHANGED");
        allActions.add("android.media.VIBRATE_SETTING_CHANGED");
        allActions.add("android.media.AUDIO_BECOMING_NOISY");
        allActions.add("android.speech.tts.TTS_QUEUE_PROCESSING_COMPLETED");
        allActions.add("android.speech.tts.engine.TTS_DATA_INSTALLED");
        // The 43 bluetoothActions entries, in the same order.
        allActions.add("android.bluetooth.a2dp.action.SINK_STATE_CHANGED");
        allActions.add("android.bluetooth.adapter.action.DISCOVERY_FINISHED");
        allActions.add("android.bluetooth.adapter.action.DISCOVERY_STARTED");
        allActions.add("android.bluetooth.adapter.action.LOCAL_NAME_CHANGED");
        allActions.add("android.bluetooth.adapter.action.SCAN_MODE_CHANGED");
        allActions.add("android.bluetooth.adapter.action.STATE_CHANGED");
        allActions.add("android.bluetooth.device.action.PAIRING_REQUEST");
        allActions.add("android.bluetooth.device.action.ACL_CONNECTED");
        allActions.add("android.bluetooth.device.action.ACL_DISCONNECTED");
        allActions.add("android.bluetooth.device.action.ACL_DISCONNECT_REQUESTED");
        allActions.add("android.bluetooth.device.action.BOND_STATE_CHANGED");
        allActions.add("android.bluetooth.device.action.CLASS_CHANGED");
        allActions.add("android.bluetooth.device.action.FOUND");
        allActions.add("android.bluetooth.device.action.NAME_CHANGED");
        allActions.add("android.bluetooth.devicepicker.action.DEVICE_SELECTED");
        allActions.add("android.bluetooth.devicepicker.action.LAUNCH");
        allActions.add("android.bluetooth.headset.action.AUDIO_STATE_CHANGED");
        allActions.add("android.bluetooth.headset.action.STATE_CHANGED");
        allActions.add("android.bluetooth.a2dp.intent.action.SINK_STATE_CHANGED");
        allActions.add("android.bluetooth.intent.action.DISCOVERY_COMPLETED");
        allActions.add("android.bluetooth.intent.action.DISCOVERY_STARTED");
        allActions.add("android.bluetooth.intent.action.HEADSET_STATE_CHANGED");
        allActions.add("android.bluetooth.intent.action.NAME_CHANGED");
        allActions.add("android.bluetooth.intent.action.PAIRING_REQUEST");
        allActions.add("android.bluetooth.intent.action.PAIRING_CANCEL");
        allActions.add("android.bluetooth.intent.action.REMOTE_DEVICE_CONNECTED");
        allActions.add("android.bluetooth.intent.action.REMOTE_DEVICE_DISAPPEARED");
        allActions.add("android.bluetooth.intent.action.REMOTE_DEVICE_DISCONNECTED");
        allActions.add("android.bluetooth.intent.action.REMOTE_DEVICE_DISCONNECT_REQUESTED");
        allActions.add("android.bluetooth.intent.action.REMOTE_DEVICE_FOUND");
        allActions.add("android.bluetooth.intent.action.REMOTE_NAME_FAILED");
        allActions.add("android.bluetooth.intent.action.REMOTE_NAME_UPDATED");
        allActions.add("android.bluetooth.intent.action.BLUETOOTH_STATE_CHANGED");
        allActions.add("android.bluetooth.intent.action.BOND_STATE_CHANGED_ACTION");
        allActions.add("android.bluetooth.intent.action.HEADSET_ADUIO_STATE_CHANGED");
        allActions.add("android.bluetooth.intent.action.SCAN_MODE_CHANGED");
        allActions.add("android.bluetooth.intent.action.BONDING_CREATED");
        allActions.add("android.bluetooth.intent.action.BONDING_REMOVED");
        allActions.add("android.bluetooth.intent.action.DISABLED");
        allActions.add("android.bluetooth.intent.action.ENABLED");
        allActions.add("android.bluetooth.intent.action.MODE_CHANGED");
        allActions.add("android.bluetooth.intent.action.REMOTE_ALIAS_CHANGED");
        allActions.add("android.bluetooth.intent.action.REMOTE_ALIAS_CLEARED");
        // The four widgetActions entries close the list; an action added to any group must also be
        // added here for allActions to keep holding every grouped action.
        allActions.add("android.appwidget.action.APPWIDGET_UPDATE");
        allActions.add("android.appwidget.action.APPWIDGET_ENABLED");
        allActions.add("android.appwidget.action.APPWIDGET_DISABLED");
        allActions.add("android.appwidget.action.APPWIDGET_DELETED");
    }

    /**
     * Synchronized on the class, so two threads making the first call at once still build only one
     * map. Direct reads of the public filterGroups field bypass this lock.
     */
    public synchronized static HashMap<CharSequence, ArrayList<String>> getFilterGroups(Context context) {
        // Built on the first call only; later calls ignore their context and return the existing
        // map, so titles keep the language the first caller's resources gave even after a locale
        // change.
        if (filterGroups == null) {
            // HashMap gives no defined iteration order, so callers that list the groups see them
            // in no fixed sequence unless they sort.
            filterGroups = new HashMap<CharSequence, ArrayList<String>>();
            // Each key is the text of a string resource; if two resources resolved to equal text,
            // the later put would replace the earlier group, leaving fewer than eight entries.
            filterGroups.put(context.getString(R.string.filter_boot), bootActions);
            filterGroups.put(context.getString(R.string.filter_bluetooth), bluetoothActions);
            filterGroups.put(context.getString(R.string.filter_wifi), wifiActions);
            filterGroups.put(context.getString(R.string.filter_package), packageActions);
            filterGroups.put(context.getString(R.string.filter_sms), smsActions);
            filterGroups.put(context.getString(R.string.filter_storage), storageActions);
            filterGroups.put(context.getString(R.string.filter_widget), widgetActions);
            filterGroups.put(context.getString(R.string.filter_power), powerActions);
        }

        // Returns the shared map itself; its values are the private lists above, so a change made
        // through it alters them for every caller.
        return filterGroups;
    }
}
