/*
 * Runs a Bluetooth thermometer sync as a chain of dialogs and can report the outcome to a
 * ResultListener. The notice dialog leads to the syncing dialog, and its start broadcasts
 * bbt.start. bbtReceiver then takes OmronBleManager through scan, connect and settings write, sets
 * syncResult and interrupts the syncing dialog's timer thread. When the syncing dialog is
 * dismissed, syncResult picks finish, fail or close; fail can retry. The receiver only works
 * between onResume and onPause.
 */
package com.dradavel.haoyunlai.dashboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.dradavel.haoyunlai.R;
import com.dradavel.haoyunlai.util.BBTSettings;
import com.dradavel.haoyunlai.util.DialogWrapper;
import com.dradavel.haoyunlai.util.ExtendDialog;
import com.dradavel.omron.util.OmronBBTDevice;
import com.dradavel.omron.util.OmronBleManager;
import com.rey.material.app.Dialog;
import com.rey.material.app.e;

public class TemperatureSyncFragment extends Fragment {
    private Resources resources;
    private OmronBleManager bbtManager;

    private String settingKey;
    private BBTSettings bbtSettings;
    /**
     * Runs the sync the syncing dialog starts: scan, connect to the first thermometer heard, write
     * the settings, and end the syncing dialog with the result (syncResult 2 success, 3 failure).
     */
    private final BroadcastReceiver bbtReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("bbt.start")) {
                // Reset so that a retry does not carry over the previous attempt's result.
                syncResult = 0;
                bbtManager.setBBTSetting(bbtSettings);
                bbtManager.start();
            } else if (intent.getAction().equals("bbt.cancel")) {
                // Also sent on every syncing dismissal and on timeout, so these calls can run with
                // no scan or connection open.
                bbtManager.stopScan();
                bbtManager.disconnect();
            } else if (intent.getAction().equals("com.dradavel.omron.app.action.FOUND_BBT")) {
                bbtManager.stopScan();
                bbtManager.connectDevice((OmronBBTDevice) intent.getExtras().getParcelable("Omron BBT device"));
            } else if (intent.getAction().equals("com.dradavel.omron.app.action.CONNECTION_READY")) {
                // Connected now, so start writes the settings.
                bbtManager.start();
            } else if (intent.getAction().equals("com.dradavel.omron.app.action.BLE_COMMUNICATION_STATUS")) {
                // A status broadcast without the extra counts as a failure, giving 3.
                syncResult = intent.getBooleanExtra("status", false) ? 2 : 3;
                syncThread.interrupt();
            }
        }
    };
    /**
     * Outcome of the current attempt: 0 while running, 2 success, 3 failure, -1 after b in the
     * syncing dialog, -2 after its cancel.
     */
    int syncResult;
    /**
     * Optional; only the finish and fail dialogs call it.
     */
    ResultListener callback;

    /**
     * Set in onTimerStarted; a status broadcast interrupts it as well.
     */
    Thread syncThread;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resources = this.getResources();

        // getArguments() must not be null, so the fragment has to be created with an arguments
        // Bundle; a missing settings entry is allowed.
        bbtSettings = getArguments().getParcelable("bbt.setting.key");
        if (bbtSettings != null) {
            settingKey = "settings";
        } else
            settingKey = "abcde";
        bbtManager = new OmronBleManager(getActivity());

    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("bbt.start");
        intentFilter.addAction("bbt.cancel");
        intentFilter.addAction("com.dradavel.omron.app.action.FOUND_BBT");
        intentFilter.addAction("com.dradavel.omron.app.action.BLE_COMMUNICATION_STATUS");
        intentFilter.addAction("com.dradavel.omron.app.action.CONNECTION_READY");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(bbtReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(bbtReceiver, intentFilter);
        }
    }

    @Override
    public void onPause() {
        // Broadcasts sent while paused, a BLE status included, are not received.
        getActivity().unregisterReceiver(bbtReceiver);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any scan or connection still open when the fragment is destroyed.
        bbtManager.stopScan();
        bbtManager.disconnect();
    }

    /**
     * Builds one of four dialogs by type name; any other name shows nothing.
     */
    public void showSyncDialog(String type) {
        ExtendDialog.Builder builder = null;
        if (type.equals("notice")) {
            builder = new ExtendDialog.Builder(R.style.FixSizeSimpleDialog) {

                /**
                 * Shows the syncing dialog before delegating.
                 */
                @Override
                public void a(e fragment) {
                    showSyncDialog("syncing");
                    super.a(fragment);
                }

                /**
                 * Cancelling closes the host.
                 */
                @Override
                public void onCancel(DialogInterface dialog) {
                    close();
                    super.onCancel(dialog);
                }
            };
            builder.v(resources.getString(R.string.sync));
            builder.u(resources.getString(R.string.sync_temperature));
            builder.setText(resources.getString(R.string.sync_temperature_help_text));
        } else if (type.equals("syncing")) {
            builder = new ExtendDialog.Builder(R.style.FixSizeSimpleDialog) {

                @Override
                public void onStart() {
                    // Showing the dialog starts the BLE sync through bbtReceiver.
                    z().sendBroadcast(new Intent("bbt.start"));
                }

                /**
                 * b and onCancel interrupt this thread, so it must be set before either callback runs.
                 */
                @Override
                public void onTimerStarted(Thread thread) {
                    syncThread = thread;
                }

                @Override
                public void onTimeout(Dialog dialog) {
                    // Timeout stops the BLE work and shows the fail dialog itself. syncResult is
                    // left alone, 0 if no status arrived, so an onDismiss that runs afterwards
                    // adds no second dialog.
                    z().sendBroadcast(new Intent("bbt.cancel"));
                    showSyncDialog("fail");
                    super.onTimeout(dialog);
                }

                /**
                 * bbt.cancel is sent on every dismiss. syncResult picks what comes next: -2 closes, -1 and 3
                 * show fail, 2 shows finish, and any other value does nothing.
                 */
                @Override
                public void onDismiss(DialogInterface dialog) {
                    super.onDismiss(dialog);
                    z().sendBroadcast(new Intent("bbt.cancel"));
                    switch (syncResult) {
                        case -2:
                            close();
                            return;
                        case -1:
                            showSyncDialog("fail");
                            return;
                        case 2:
                            showSyncDialog("finish");
                            return;
                        case 3:
                            showSyncDialog("fail");
                            return;
                        default:
                            return;
                    }
                }

                @Override
                public void b(e fragment) {
                    // Sets -1 before interrupting; onDismiss maps -1 to the fail dialog and -2 to close.
                    syncResult = -1;
                    syncThread.interrupt();
                    super.b(fragment);
                }

                @Override
                public void onCancel(DialogInterface dialog) {
                    syncResult = -2;
                    syncThread.interrupt();
                    super.onCancel(dialog);
                }
            };
            builder.setTimeout(30 * 1000L);
            builder.nr(R.layout.progress_dialog);
            builder.u(resources.getString(R.string.syncing_temperature));
            builder.w(resources.getString(R.string.cancel));
        } else if (type.equals("finish")) {
            builder = new ExtendDialog.Builder(R.style.FixSizeSimpleDialog) {

                /**
                 * If a callback exists, it gets syncResult with an empty Bundle. The host closes either way.
                 */
                @Override
                public void a(e fragment) {
                    if (callback != null) {
                        // This dialog is reached only through syncResult 2, so the listener
                        // receives 2.
                        callback.onResult(syncResult, new Bundle());
                    }
                    close();
                    super.a(fragment);
                }

                @Override
                public void onCancel(DialogInterface dialog) {
                    close();
                    super.onCancel(dialog);
                }
            };
            builder.u(resources.getString(R.string.sync_success));
            builder.v(resources.getString(R.string.finish));
            builder.setText(resources.getString(R.string.you_could_cover_down_BBT));
        } else if (type.equals("fail")) {
            builder = new ExtendDialog.Builder(R.style.FixSizeSimpleDialog) {

                /**
                 * Shows the syncing dialog before delegating.
                 */
                @Override
                public void a(e fragment) {
                    showSyncDialog("syncing");
                    super.a(fragment);
                }

                /**
                 * Reports syncResult with an empty Bundle when a callback is set, then closes the host.
                 */
                @Override
                public void b(e fragment) {
                    if (callback != null) {
                        // The code is -1 after b in the syncing dialog, 3 after a failed transfer,
                        // or whatever was set when the timeout fired (0 if no status arrived).
                        callback.onResult(syncResult, new Bundle());
                    }
                    close();
                    super.b(fragment);
                }

                @Override
                public void onCancel(DialogInterface dialog) {
                    close();
                    super.onCancel(dialog);
                }
            };
            builder.u(resources.getString(R.string.sync_fail));
            builder.w(resources.getString(R.string.cancel));
            builder.v(resources.getString(R.string.try_again));
            builder.setText(resources.getString(R.string.please_check_phone_and_BBT_BT__put_them_between_3m));
        }

        if (builder != null) {
            DialogWrapper dialog = DialogWrapper.newInstance(builder);
            // The builder is the cancel listener, so each builder's onCancel override runs when
            // its dialog is cancelled.
            dialog.setOnCancelListener(builder);
            dialog.show(getFragmentManager(), null);
        }
    }

    /**
     * Removes this fragment in a new transaction; its onPause and onDestroy then unregister the
     * receiver and stop the manager.
     */
    final void close() {
        FragmentTransaction ft = z().getSupportFragmentManager().beginTransaction();
        ft.remove(this).commit();
    }

}
