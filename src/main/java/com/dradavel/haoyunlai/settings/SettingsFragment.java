/*
 * Runs the root settings page for the alarm time, the alarm and sync volumes and the backlight,
 * plus links to other pages. onCreate loads a BBTSettings object from the settings store along
 * with the member profile; the view shows those values, a serial taken from the member id, and the
 * app version. Dialogs and the backlight switch change the settings object in memory and
 * refreshViews redraws it. The only write back to the store here is in the sync task's
 * onConfirmed, which also asks SyncService to push the settings. Other buttons ask the page
 * navigator for positions 1, 4, 5 and 6, and a long press on the unlock button runs the pairing
 * dialog.
 */
package com.dradavel.haoyunlai.settings;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradavel.haoyunlai.R;
import com.dradavel.haoyunlai.account.task.BbtPairDialog;
import com.dradavel.haoyunlai.account.task.BbtSyncTask;
import com.dradavel.haoyunlai.mainframe.BaseFragment;
import com.dradavel.haoyunlai.storage.BBTSettingsStore;
import com.dradavel.haoyunlai.storage.DataStoreHub;
import com.dradavel.haoyunlai.storage.ProfileStore;
import com.dradavel.haoyunlai.sync.SyncService;
import com.dradavel.haoyunlai.util.BBTSettings;
import com.dradavel.haoyunlai.util.Logger;
import com.rey.material.app.Dialog;
import com.rey.material.app.SimpleDialog;
import com.rey.material.app.TimePickerDialog;
import com.rey.material.widget.Switch;
import com.rey.material.widget.ak;

public class SettingsFragment extends BaseFragment implements android.view.View.OnClickListener, ak, android.view.View.OnLongClickListener
{
    private static String TAG = "SettingsFragment";
    /**
     * Read once in onCreate and written only when a sync is confirmed.
     */
    BBTSettingsStore settingsStorage = null;

    /**
     * Edited in place by the dialogs and the switch; edits stay only in this object until a sync
     * confirms them.
     */
    BBTSettings settings;

    private Resources resources = null;

    private ProfileStore mMemberProf;

    /**
     * Indexed by volume level, so getAlarmVol and getSyncVol must return 0 to 3; the order also
     * matches the dialog item lists below.
     */
    private final int[] volumeLabels = new int[] {
            R.string.btn_vol_mute,
            R.string.btn_vol_low,
            R.string.btn_vol_mid,
            R.string.btn_vol_high
    };

    public SettingsFragment() {
        // 0-arg default constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         /*
         * Obtain resources.
         */
        resources = getResources();

        /*
         * Obtain settings storage and load settings.
         */
        DataStoreHub storeHub = new DataStoreHub(getActivity(), 1);
        this.settingsStorage = (BBTSettingsStore) storeHub.getCurrentStore();

        DataStoreHub member_storeHub = new DataStoreHub(getActivity().getApplicationContext(), 0);
        mMemberProf = (ProfileStore) member_storeHub.getCurrentStore();

        // Loaded once per fragment instance, so a recreated view shows this same edited object
        // rather than reading the store again.
        settings = settingsStorage.getBbtSettings();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle bundle) {
        final View v = inflater.inflate(R.layout.settings_fragment,
                container, false);

        ((Switch) v.findViewById(R.id.btn_backlight)).setOnCheckedChangeListener(this);

        ((Button) v.findViewById(R.id.btn_alarm_time)).setOnClickListener(this);
        ((Button) v.findViewById(R.id.btn_alarm_vol)).setOnClickListener(this);
        ((Button) v.findViewById(R.id.btn_sync_vol)).setOnClickListener(this);
        ((Button) v.findViewById(R.id.btn_sync_now)).setOnClickListener(this);
        ((Button) v.findViewById(R.id.btn_account)).setOnClickListener(this);
        ((Button) v.findViewById(R.id.btn_bbt_change)).setOnClickListener(this);

        String memberId = mMemberProf.getMemberId();
        String serialNumber;

        // The serial is the last five characters of the member id, so "M0012345678" gives "45678";
        // a non-null id must have at least five characters.
        if (null == memberId) {
            serialNumber = "N/A";
        } else {
            serialNumber = memberId.substring(memberId.length() - 5, memberId.length());
        }
        ((Button) v.findViewById(R.id.btn_serial)).setText(serialNumber);

        ((RelativeLayout) v.findViewById(R.id.open_source_container)).setOnClickListener(this);
        ((RelativeLayout) v.findViewById(R.id.eula_container)).setOnClickListener(this);

        ((Button) v.findViewById(R.id.btn_unlock)).setOnLongClickListener(this);

        /*
         * Find current version number.
         */

        try{
            // If the package lookup fails, the exception is swallowed and the version text keeps
            // its layout value.
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            String version = pInfo.versionName;
            ((TextView)v.findViewById(R.id.version_number_text)).setText(version);

        } catch (PackageManager.NameNotFoundException e) {

        }

        // Fills the controls from settings once the listeners are in place.
        refreshViews(v);

        return v;
    }

    @Override
    public void onDataRefresh(){

    }

    /**
     * Redraws the four controls from settings, with the time zero-padded, so hour 7 and minute 5
     * show as "07:05". Dialog callbacks call it with getView(), so the view must still exist then.
     */
    final void refreshViews(View v) {
        ((Button) v.findViewById(R.id.btn_alarm_time)).setText(
                String.format("%02d:%02d", settings.getAlarmHour(), settings.getAlarmMin()));
        ((Button) v.findViewById(R.id.btn_alarm_vol)).setText(
                getString(volumeLabels[settings.getAlarmVol()]));
        ((Button) v.findViewById(R.id.btn_sync_vol)).setText(
                getString(volumeLabels[settings.getSyncVol()]));
        ((Switch) v.findViewById(R.id.btn_backlight)).setChecked(
                settings.isBackLight());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume(){
        super.onResume();
        // SettingsActivity.setTitle maps position 0 to the settings title.
        getActivity().setTitle(0);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_alarm_time: {
                // Opens on the current alarm time; the a(...) override copies the picked hour and
                // minute into settings, redraws, and then runs the default handling.
                Dialog.Builder dialog = new TimePickerDialog.Builder(settings.getAlarmHour(), settings.getAlarmMin()) {
                    @Override
                    public void a(com.rey.material.app.e dialogFragment) {
                        TimePickerDialog dialog = (TimePickerDialog) dialogFragment.getDialog();
                        settings.setAlarmHour(dialog.getHour());
                        settings.setAlarmMin(dialog.getMinute());
                        refreshViews(getView());
                        super.a(dialogFragment);
                    }
                };
                dialog.v(resources.getString(R.string.OK));
                dialog.w(resources.getString(R.string.cancel));
                // The cast requires the host to be SettingsActivity, whose Y() supplies what the
                // dialog is shown with.
                com.rey.material.app.e.b(dialog).a(((SettingsActivity) getActivity()).Y(), null);
                break;
            }

            case R.id.btn_alarm_vol: {
                SimpleDialog.Builder dialog = new SimpleDialog.Builder(R.style.ItemSelectDialog) {
                    @Override
                    public void a(final com.rey.material.app.e dialogFragment) {
                        // Stores IK() as the alarm volume; refreshViews then uses that value as an
                        // index into volumeLabels.
                        settings.setAlarmVol(IK());
                        refreshViews(getView());
                        super.a(dialogFragment);
                    }
                };
                dialog.u(getString(R.string.alarm_sound_volume));
                // The items follow volumeLabels order, so an item's position equals the volume
                // level it stands for; the current alarm volume is passed along with them.
                dialog.b(
                        new String[] {
                                getString(R.string.btn_vol_mute),
                                getString(R.string.btn_vol_low),
                                getString(R.string.btn_vol_mid),
                                getString(R.string.btn_vol_high)
                        }, settings.getAlarmVol());
                dialog.v(resources.getString(R.string.OK));
                dialog.w(resources.getString(R.string.cancel));
                com.rey.material.app.e.b(dialog).a(((SettingsActivity) getActivity()).Y(), null);
                break;
            }

            case R.id.btn_sync_vol: {
                SimpleDialog.Builder dialog = new SimpleDialog.Builder(R.style.ItemSelectDialog) {
                    @Override
                    public void a(final com.rey.material.app.e dialogFragment) {
                        // Same flow as the alarm volume, applied to the sync volume.
                        settings.setSyncVol(IK());
                        refreshViews(getView());
                        super.a(dialogFragment);
                    }
                };
                dialog.u(getString(R.string.sync_sound_volume));
                dialog.b(
                        new String[]{
                                getString(R.string.btn_vol_mute),
                                getString(R.string.btn_vol_low),
                                getString(R.string.btn_vol_mid),
                                getString(R.string.btn_vol_high)
                            }, settings.getSyncVol());
                dialog.v(resources.getString(R.string.OK));
                dialog.w(resources.getString(R.string.cancel));
                com.rey.material.app.e.b(dialog).a(((SettingsActivity) getActivity()).Y(), null);
                break;
            }

            case R.id.btn_sync_now:
                // On confirmation, the edited settings are saved to the store, SyncService is sent
                // a push action, and a short toast with the finish string appears.
                BbtSyncTask syncTask = new BbtSyncTask(getActivity()) {
                    @Override
                    public void onConfirmed(Object o) {
                        settingsStorage.setBbtSettings(settings);

                        SyncService.sendAction(SettingsFragment.this.getActivity(), "com.bbt.syncservice.ACTION_PUSH_PREF_SETTINGS");

                        Toast.makeText(SettingsFragment.this.getActivity(), SettingsFragment.this.getString(R.string.finish), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(int errorCode, String message) {

                    }
                };
                // Settings are attached before execute, so the task works on the same object this
                // page edits.
                syncTask.setBbtSettings(settings);
                syncTask.execute();
                Logger.logWithTag(TAG, "Click BBT setting sync button");
                break;

            case R.id.btn_account:
                Logger.logWithTag(TAG, "Click account setting button");
                // Positions follow SettingsActivity's fragmentSpecs: 1 is the account page, 6 is
                // BbtSetupFragment, 5 is SettingsPolicyFragment and 4 is
                // SettingsOpenSourceFragment.
                pageNavigator.navigateTo(1);
                break;

            case R.id.btn_bbt_change:
                Logger.logWithTag(TAG, "Click change bbt button");
                pageNavigator.navigateTo(6);
                break;

            case R.id.eula_container:
                Logger.logWithTag(TAG, "Click eula button");
                pageNavigator.navigateTo(5);
                break;

            case R.id.open_source_container:
                Logger.logWithTag(TAG, "Click open source button");
                pageNavigator.navigateTo(4);
                break;
        }
    }
    /**
     * Switch callback from ak; it only updates the in-memory backlight flag, which is saved with
     * the next confirmed sync.
     */
    @Override
    public void a(Switch view, boolean checked) {
        settings.setBackLight(checked);
    }

    @Override
    public boolean onLongClick(View view) {
        switch (view.getId()) {
            case R.id.btn_unlock:
                BbtPairDialog pairDialog = new BbtPairDialog(getActivity()) {
                    @Override
                    public void onConfirmed(Object result) {
                    }

                    @Override
                    public void onError(int statusCode, String errorMsg) {
                    }
                };
                pairDialog.execute();
                break;
        }
        // Returning false for every view reports the long click as not consumed.
        return false;
    }
}
