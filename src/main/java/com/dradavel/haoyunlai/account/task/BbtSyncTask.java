/*
 * Runs a dialog that finds an Omron thermometer over BLE, connects to it and writes alarm,
 * backlight and volume settings, with dialog text chosen per numeric state. onStart creates the
 * BLE manager, registers the receiver for three broadcast actions and starts scanning. The
 * receiver stops the scan and connects when a found device matches the stored BBT id, or when no
 * id is stored. It writes the settings once the connection is ready, then reports success or
 * failure on the communication status broadcast. onStop unregisters, stops the scan and
 * disconnects, so it needs onStart to have run first.
 */
package com.dradavel.haoyunlai.account.task;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;

import com.dradavel.haoyunlai.R;
import com.dradavel.haoyunlai.account.AccountController;
import com.dradavel.haoyunlai.storage.DataStoreHub;
import com.dradavel.haoyunlai.storage.ProfileStore;
import com.dradavel.haoyunlai.util.AppInitializer;
import com.dradavel.haoyunlai.util.BBTSettings;
import com.dradavel.omron.util.OmronBBTDevice;
import com.dradavel.omron.util.OmronBleManager;

public abstract class BbtSyncTask extends DialogFlow {
    /**
     * Cached from the activity in the constructor and read by all four text getters.
     */
    private Resources resources = null;
    /**
     * Current member profile from store 0; its stored BBT id decides which found device is
     * accepted.
     */
    final ProfileStore mMemberProf;

    /**
     * Created anew in every onStart and null before the first one, which onStop relies on having
     * happened.
     */
    OmronBleManager omronManager;
    /**
     * Stays null until setBbtSettings is called, and is read only when CONNECTION_READY arrives.
     */
    BBTSettings bbtSettings;

    public BbtSyncTask(Activity activity) {
        super(activity);
        resources = activity.getResources();

        mMemberProf = (ProfileStore) new DataStoreHub(activity, 0).getCurrentStore();
    }

    /**
     * Call this before the connection becomes ready, because the receiver's write dereferences
     * these settings at that point.
     */
    public void setBbtSettings(BBTSettings bs) {
        bbtSettings = bs;
    }

    /**
     * Title per state, 1 to 5; any other state gives an empty string.
     */
    @Override
    protected String getTitle(int state) {
        String title = "";
        switch (state) {
        case 1:
            title = resources.getString(R.string.sync_settings);
            break;

        case 2:
            title = resources.getString(R.string.syncing);
            break;

        case 3:
            title = resources.getString(R.string.sync_fail);
            break;

        case 4:
            title = resources.getString(R.string.sync_success);
            break;

        case 5:
            title = resources.getString(R.string.sync_error);
            break;
        }
        return title;
    }

    /**
     * States 2 and any unlisted state get no positive label, only an empty string.
     */
    @Override
    protected String getPositiveText(int state) {
        String label = "";
        switch (state) {
        case 1:
            label = resources.getString(R.string.sync);
            break;

        case 3:
            label = resources.getString(R.string.try_again);
            break;

        case 4:
            label = resources.getString(R.string.OK);
            break;

        case 5:
            label = resources.getString(R.string.OK);
            break;
        }
        return label;
    }

    /**
     * States 2 and 4 both give empty content, 4 explicitly and 2 through the default branch.
     */
    @Override
    protected String getContent(int state) {
        String content = "";
        switch (state) {
        case 1:
            content = resources.getString(R.string.you_will_sync_with_BBT);
            break;

        case 3:
            content = resources.getString(R.string.sync_fail__whether_retry);
            break;

        case 4:
            content = "";
            break;

        case 5:
            content = resources.getString(R.string.sync_error__it_is_not_work);
            break;

        default:
            break;
        }
        return content;
    }

    /**
     * Only states 2 and 3 offer a negative button label.
     */
    @Override
    protected String getNegativeText(int state) {
        String label = "";
        switch (state) {
        case 2:
            label = resources.getString(R.string.cancel);
            break;

        case 3:
            label = resources.getString(R.string.cancel);
            break;
        }
        return label;
    }

    /**
     * Unregisters first so no further broadcasts reach the receiver while the manager is stopped
     * and disconnected.
     */
    @Override
    protected void onStop(DialogFlow flow) {
        getContext().unregisterReceiver(receiver);
        omronManager.stopScan();
        omronManager.disconnect();
    }

    @Override
    protected void onStart(DialogFlow flow) {
        // Register receiver to receive the broadcast from Omron
        // BLE manager.
        omronManager = new OmronBleManager(getContext());

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dradavel.omron.app.action.FOUND_BBT");
        filter.addAction("com.dradavel.omron.app.action.BLE_COMMUNICATION_STATUS");
        filter.addAction("com.dradavel.omron.app.action.CONNECTION_READY");
        // The flag overload exists from API 33; apps targeting API 34 must pass an export flag for
        // such receivers or registration throws a SecurityException.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getContext().registerReceiver(receiver, filter);
        }
        // Start scanning for the BBT.
        omronManager.startScan();
    }

    /**
     * Dispatches on the broadcast action; unrelated actions fall through every branch and are
     * ignored.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.dradavel.omron.app.action.FOUND_BBT")) {
                OmronBBTDevice bbtDevice = (OmronBBTDevice) intent
                        .getExtras().getParcelable(
                                "Omron BBT device");
                // The device address is turned into a key with deriveBbtKey so it can be compared
                // with the id stored in the profile.
                String newBbtId = AccountController.deriveBbtKey(bbtDevice.getBluetoothDevice().getAddress());
                String oldBbtId = mMemberProf.getBbtId();
                // Connect only to the registered BBT, or to any BBT if none is registered.
                if (oldBbtId == null || newBbtId.equals(oldBbtId)) {
                    // The scan is stopped before connecting, so the matched device is connected
                    // while no scan is running.
                    omronManager.stopScan();
                    omronManager.connectDevice(bbtDevice);
                }
            } else if (intent.getAction().equals("com.dradavel.omron.app.action.CONNECTION_READY")) {
                // Write the settings to the BBT
                omronManager.writeData(bbtSettings.formatAlarmTime(),
                        bbtSettings.getBackLightText(), bbtSettings
                        .getAlarmVolLabel(), bbtSettings
                        .getSyncVolLabel());
            } else if (intent.getAction().equals("com.dradavel.omron.app.action.BLE_COMMUNICATION_STATUS")) {
                // Report the result of the communication.
                boolean status = intent.getBooleanExtra("status", false);
                // A missing status extra defaults to false and is treated as a failure.
                if (status) {
                    onSuccess();
                } else {
                    failUnknown();
                }
                // Logs are uploaded after both success and failure.
                AppInitializer.uploadLogs();
            }
        }
    };

}
