package com.dradavel.haoyunlai.dashboard;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.dradavel.haoyunlai.R;
import com.dradavel.haoyunlai.util.BBTSettings;
import com.dradavel.haoyunlai.util.DialogWrapper;
import com.dradavel.haoyunlai.util.ExtendDialog;
import com.dradavel.omron.util.OmronBleManager;

public class TemperatureSyncFragment extends Fragment {
    private Resources resources;
    private OmronBleManager bbtManager;

    private String settingKey;
    private BBTSettings bbtSettings;
    private BroadcastReceiver bbtReceiver;
    int retryCount;
    ResultListener callback;

    Thread syncThread;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resources = this.getResources();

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
        getActivity().registerReceiver(bbtReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        getActivity().unregisterReceiver(bbtReceiver);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        bbtManager.stopScan();
        bbtManager.disconnect();
    }

    public void showSyncDialog(String type) {
        ExtendDialog.Builder builder = null;
        if (type.equals("notice")) {
            builder = new ExtendDialog.Builder(R.style.FixSizeSimpleDialog) {

                @Override
                public void onPositiveActionClicked(DialogWrapper dialog) {
                    super.onPositiveActionClicked(dialog);
                    Fragment fragment = (Fragment) dialog.getExtendObject("extend");
                    if (fragment != null) {
                        ((TemperatureSyncFragment) fragment).showSyncDialog("syncing");
                        ((TemperatureSyncFragment) fragment).bbtManager
                                .setBBTSetting(((TemperatureSyncFragment) fragment).bbtSettings);
                        ((TemperatureSyncFragment) fragment).bbtManager.start();
                        ((TemperatureSyncFragment) fragment).retryCount = 0;
                    }
                }

                @Override
                public void onNegativeActionClicked(DialogWrapper dialog) {
                    super.onNegativeActionClicked(dialog);
                    Fragment fragment = (Fragment) dialog.getExtendObject("extend");
                    if (fragment != null)
                        ((TemperatureSyncFragment) fragment).close();
                }
            };
            builder.v(resources.getString(R.string.sync));
            builder.u(resources.getString(R.string.sync_temperature));
            builder.cz(resources.getString(R.string.sync_temperature_help_text));
        } else if (type.equals("syncing")) {
            builder = new ExtendDialog.Builder(R.style.FixSizeSimpleDialog) {

                @Override
                public void onPositiveActionClicked(DialogWrapper dialog) {
                    super.onPositiveActionClicked(dialog);
                    Fragment fragment = (Fragment) dialog.getExtendObject("extend");
                    if (fragment != null)
                        ((TemperatureSyncFragment) fragment).close();
                }

                @Override
                public void onNegativeActionClicked(DialogWrapper dialog) {
                    super.onNegativeActionClicked(dialog);
                    Fragment fragment = (Fragment) dialog.getExtendObject("extend");
                    if (fragment != null)
                        ((TemperatureSyncFragment) fragment).close();
                }

                @Override
                public void onTimeout(DialogWrapper dialog) {
                    super.onTimeout(dialog);
                    Fragment fragment = (Fragment) dialog.getExtendObject("extend");
                    if (fragment != null) {
                        ((TemperatureSyncFragment) fragment).showSyncDialog("fail");
                    }
                }

            };
            builder.B(30 * 1000L);
            builder.nr(R.layout.progress_dialog);
            builder.u(resources.getString(R.string.syncing_temperature));
            builder.w(resources.getString(R.string.cancel));
        } else if (type.equals("finish")) {
            builder = new ExtendDialog.Builder(R.style.FixSizeSimpleDialog) {

                @Override
                public void onPositiveActionClicked(DialogWrapper dialog) {
                    super.onPositiveActionClicked(dialog);
                    Fragment fragment = (Fragment) dialog.getExtendObject("extend");
                    if (fragment != null)
                        ((TemperatureSyncFragment) fragment).close();
                }

                @Override
                public void onNegativeActionClicked(DialogWrapper dialog) {
                    super.onNegativeActionClicked(dialog);
                    Fragment fragment = (Fragment) dialog.getExtendObject("extend");
                    if (fragment != null)
                        ((TemperatureSyncFragment) fragment).close();
                }

            };
            builder.u(resources.getString(R.string.sync_success));
            builder.v(resources.getString(R.string.finish));
            builder.cz(resources.getString(R.string.you_could_cover_down_BBT));
        } else if (type.equals("fail")) {
            builder = new ExtendDialog.Builder(R.style.FixSizeSimpleDialog) {

                @Override
                public void onPositiveActionClicked(DialogWrapper dialog) {
                    super.onPositiveActionClicked(dialog);
                    Fragment fragment = (Fragment) dialog.getExtendObject("extend");
                    if (fragment != null) {
                        ((TemperatureSyncFragment) fragment).showSyncDialog("syncing");
                        ((TemperatureSyncFragment) fragment).bbtManager
                                .setBBTSetting(((TemperatureSyncFragment) fragment).bbtSettings);
                        ((TemperatureSyncFragment) fragment).bbtManager.start();
                    }
                }

                @Override
                public void onNegativeActionClicked(DialogWrapper dialog) {
                    super.onNegativeActionClicked(dialog);
                    Fragment fragment = (Fragment) dialog.getExtendObject("extend");
                    if (fragment != null)
                        ((TemperatureSyncFragment) fragment).close();
                }

            };
            builder.u(resources.getString(R.string.sync_fail));
            builder.w(resources.getString(R.string.cancel));
            builder.v(resources.getString(R.string.try_again));
            builder.cz(resources.getString(R.string.please_check_phone_and_BBT_BT__put_them_between_3m));
        }

        if (builder != null) {
            DialogWrapper dialog = DialogWrapper.create(builder);
            dialog.setOnCancelListener(builder);
            dialog.show(getFragmentManager(), null);
        }
    }

    final void close() {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.remove(this).commit();
    }

}
