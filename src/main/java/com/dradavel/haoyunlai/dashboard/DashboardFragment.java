/*
 * Shows today's fertility outlook and, until cycle data exists, runs a setup flow of blocking
 * dialogs. A string state machine moves from READY or INPUT into PULL, where SyncService is asked
 * for up to three downloads. PULL waits for the matching done broadcasts or a one-minute timer,
 * then goes to RETRY, INPUT or DONE. changeState starts each state's side effects, and
 * showStateDialog records the state and swaps the dialog. Each resume registers the receivers,
 * picks the setup dialog or marks the data ready, recomputes the dashboard texts off the main
 * thread and checks how old the login is.
 */
package com.dradavel.haoyunlai.dashboard;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dradavel.haoyunlai.R;
import com.dradavel.haoyunlai.account.AccountController;
import com.dradavel.haoyunlai.calendar.CalendarFragment;
import com.dradavel.haoyunlai.cycle.CycleCalculator;
import com.dradavel.haoyunlai.entry.EntryActivity;
import com.dradavel.haoyunlai.mainframe.BaseFragment2;
import com.dradavel.haoyunlai.storage.DataManager;
import com.dradavel.haoyunlai.storage.DataStoreHub;
import com.dradavel.haoyunlai.storage.MiscDataStore;
import com.dradavel.haoyunlai.storage.ProfileStore;
import com.dradavel.haoyunlai.storage.ReadingHistoryStore;
import com.dradavel.haoyunlai.storage.TemperatureRecord;
import com.dradavel.haoyunlai.sync.SyncService;
import com.dradavel.haoyunlai.account.task.SyncTempDialog;
import com.dradavel.haoyunlai.util.DateUtil;
import com.dradavel.haoyunlai.util.ExtendDialog;
import com.dradavel.haoyunlai.util.Logger;
import com.dradavel.omron.util.Reading;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.rey.material.app.DatePickerDialog;
import com.rey.material.app.Dialog;
import com.rey.material.app.SimpleDialog;
import com.rey.material.app.e;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Also the click listener for the temperature sync button and the setup form's date button.
 */
public class DashboardFragment extends BaseFragment2 implements View.OnClickListener {
    ProgressWheel progressWheel = null;
    TextView statusText = null;
    private TextView dateTitle = null;
    TextView cycleStatusText = null;
    TextView dayText = null;
    /**
     * Cycle store read by needsSetup and written by saveCycle; needsSetup treats a null store as
     * needing setup.
     */
    ReadingHistoryStore cycleData = null;
    /**
     * Name of the current setup state, empty before the first change. showStateDialog sets it, and
     * onResume sets it directly. changeState ignores a target equal to it.
     */
    volatile String state = "";
    /**
     * Blocking state dialog last shown by showStateDialog, kept so dismissDialog can close it;
     * null when none is open.
     */
    e dialog = null;

    /**
     * Each flag is set when its pull is sent in changeState and cleared by the matching done
     * broadcast; onPullFinished waits until all three are false.
     */
    boolean recordsPending = false;
    boolean mcDataPending = false;
    boolean settingsPending = false;

    /**
     * One-minute guard for the PULL state, replaced on each entry into PULL and cancelled once
     * every pull has reported.
     */
    private CountDownTimer pullTimer = null;

    Resources resources = null;
    /**
     * Key-value store holding the sign event, the last login check date and the account expiry
     * time.
     */
    MiscDataStore preferences = null;
    private AccountController accountSync = null;

    /**
     * Account information and token will be expired after 7 days
     * if account is logined BY THE SAME PHONE
     */
    private final BroadcastReceiver accountReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            String action = arg1.getAction();

            if (action.equals("com.dradavel.haoyunlai.account.ACTION_ACCOUNT_CONTROL_RESULT")) {
                String actionName = arg1.getStringExtra("action name");

                if (actionName.equals("com.dradavel.haoyunlai.account.ACTION_GET_USER")) {
                    String[] account = arg1.getStringArrayExtra("user profile");
                    boolean result = arg1.getBooleanExtra("status", false);
                    // Only a successful user fetch updates the expiry; on failure the stored value
                    // stays as it was.
                    if (result) {
                        // The default is eight days before now. It becomes seven days after now
                        // only when the profile has at least eight entries and the eighth equals
                        // this phone's id. checkAccountLogin later tests this value against a
                        // 7-day threshold.
                        String time = DateUtil.formatDate(DateUtil.addDays(DateUtil.now(), -8));
                        if (account != null && account.length >= 8) {
                            String phoneId = ((ProfileStore) new DataStoreHub(getActivity()).getStore(0)).getPhoneId();
                            if (account[7].equals(phoneId))
                                time = DateUtil.formatDate(DateUtil.addDays(DateUtil.now(), 7));
                        }
                        preferences.put("account expired time", time);
                    }
                }
            }
        }

    };

    private final BroadcastReceiver pullReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Done and error broadcasts that arrive outside PULL are dropped, so a late reply
            // after a timeout or retry changes nothing.
            if (state.equals("STATE_PULL_DATA_FROM_SERVER")) {
                if (action
                        .equals("com.dradavel.haoyunlai.dashboard.MainFragment.ACTION_PULLING_RECORDS_DONE")) {
                    recordsPending = false;
                    onPullFinished();

                } else if (action
                        .equals("com.dradavel.haoyunlai.dashboard.MainFragment.ACTION_PULLING_MCDATA_DONE")) {
                    mcDataPending = false;
                    // flushPeriods runs before the completion check, so needsSetup inside
                    // onPullFinished sees the store after it.
                    cycleData.flushPeriods();
                    onPullFinished();
                } else if (action
                        .equals("com.dradavel.haoyunlai.dashboard.MainFragment.ACTION_PULLING_SETTINGS_DONE")) {
                    settingsPending = false;
                    onPullFinished();
                } else if (action
                        .equals("com.dradavel.haoyunlai.dashboard.MainFragment.ACTION_NETWORK_ERROR")) {
                    // A network error on any pull leaves PULL for RETRY at once; the pending flags
                    // keep their values until the next entry into PULL resets them.
                    changeState("STATE_RETRY_PULL_DATA_FROM_SERVER");

                }
            }
        }

    };

    /**
     * Applies a transition unless the target is null or already current. Only PULL and DONE have
     * side effects here; READY, RETRY and INPUT only get their dialog. Synchronized so overlapping
     * calls apply one transition at a time.
     */
    final synchronized void changeState(String targetState) {
        if (targetState != null && !targetState.equals(state)) {
            if (targetState.equals("STATE_READY_PULL_DATA_FROM_SERVER")
                    || targetState.equals("STATE_RETRY_PULL_DATA_FROM_SERVER")
                    || targetState.equals("STATE_USER_INPUT_INIT_MC_DATA")) {
            } else if (targetState.equals("STATE_PULL_DATA_FROM_SERVER")) {
                // Cleared first so a pull skipped below cannot keep a true flag from an earlier
                // attempt.
                settingsPending = false;
                recordsPending = false;
                mcDataPending = false;

                // Periods are pulled only while setup is needed, and records only when none exist
                // locally. Settings are always pulled, so at least one done broadcast is always
                // awaited.
                if (needsSetup()) {
                    SyncService.sendAction(getActivity(),
                            "com.bbt.syncservice.ACTION_PULL_MC_PERIODS");
                    mcDataPending = true;
                }
                if (hasNoRecords()) {
                    SyncService.sendAction(getActivity(), "com.bbt.syncservice.ACTION_PULL_RECORDS");
                    recordsPending = true;
                }
                SyncService.sendAction(getActivity(), "com.bbt.syncservice.ACTION_PULL_PREF_SETTINGS");
                settingsPending = true;
                // An earlier timer is cancelled so that a retry never leaves two timers running.
                if (pullTimer != null) {
                    pullTimer.cancel();
                    pullTimer = null;
                }
                // Give up and offer a retry if the pull does not finish within a minute
                pullTimer = new CountDownTimer(1000 * 60, 1000 * 60) {

                    @Override
                    public void onTick(long arg0) {
                    }

                    @Override
                    public void onFinish() {
                        // Moving to RETRY also makes pullReceiver ignore any done broadcast that
                        // arrives after the minute is up.
                        changeState("STATE_RETRY_PULL_DATA_FROM_SERVER");
                    }

                };
                pullTimer.start();
            } else if (targetState.equals("STATE_INIT_DATA_DONE")) {

                // On DONE the calendar and this fragment are refreshed so that they show the
                // pulled or entered data.
                CalendarFragment.refreshCalendar(getActivity());
                refresh();
            }
            // Runs for every accepted target. For DONE it only records the state and closes the
            // open dialog.
            showStateDialog(targetState);
        }
    }

    /**
     * Called after each done broadcast, and acts only when the last flag clears. Example: records
     * and settings are sent. Settings reports first, so records is still true and nothing happens.
     * Records reports next, and the state moves on.
     */
    final void onPullFinished() {
        if (!mcDataPending && !recordsPending && !settingsPending) {
            pullTimer.cancel();
            pullTimer = null;

            // If the pulled data still leaves setup needed, the user enters the cycle by hand;
            // otherwise setup ends.
            if (needsSetup())
                changeState("STATE_USER_INPUT_INIT_MC_DATA");
            else
                changeState("STATE_INIT_DATA_DONE");
        }
    }

    /**
     * Fetches resources and the stores once; resources, accountSync and preferences are used later
     * without null checks.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resources = getResources();

        cycleData = DataManager.getRecordStore();

        accountSync = new AccountController(getActivity());

        preferences = (MiscDataStore) new DataStoreHub(getActivity()).getStore(5);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View mainView = inflater.inflate(R.layout.main_fragment, container,
                false);

        // The fragment itself handles btn_sync_temp; a later setOnClickListener on info_img
        // replaces the listener set here.
        mainView.findViewById(R.id.info_img).setOnClickListener(this);
        mainView.findViewById(R.id.btn_sync_temp).setOnClickListener(this);

        progressWheel = (ProgressWheel) mainView.findViewById(R.id.index_wheel);
        statusText = (TextView) mainView.findViewById(R.id.textView3);

        dateTitle = (TextView) mainView.findViewById(R.id.date_title);
        cycleStatusText = (TextView) mainView.findViewById(R.id.textView6);
        dayText = (TextView) mainView.findViewById(R.id.textView8);

        mainView.findViewById(R.id.info_img).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                SimpleDialog.Builder builder = new SimpleDialog.Builder() {

                    @Override
                    public void a(Dialog dialog) {
                    }

                    @Override
                    public void a(e fragment) {
                        super.a(fragment);
                    }

                    @Override
                    public void b(e fragment) {
                        super.b(fragment);
                    }

                };
                builder.nr(R.layout.haoyunindex_info_dialog);
                builder.u(resources.getString(R.string.haoyunindex_info_title));
                e.b(builder).show(getFragmentManager(), null);
            }
        });
        mainView.findViewById(R.id.info_img).setVisibility(View.GONE);
        return mainView;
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

    /**
     * Undoes onResume's registrations. The state dialog is closed only once setup is finished and
     * no retry is waiting, so the setup and retry dialogs stay open across a pause.
     */
    @Override
    public void onPause() {
        getActivity().unregisterReceiver(accountReceiver);
        accountSync.release();

        getActivity().unregisterReceiver(pullReceiver);
        if (!needsSetup() && !state.equals("STATE_RETRY_PULL_DATA_FROM_SERVER")) {
            dismissDialog();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        accountSync.init();
        // On API 33 and up the flag is passed; RECEIVER_NOT_EXPORTED limits delivery to broadcasts
        // from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(accountReceiver,
                    new IntentFilter("com.dradavel.haoyunlai.account.ACTION_ACCOUNT_CONTROL_RESULT"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(accountReceiver,
                    new IntentFilter("com.dradavel.haoyunlai.account.ACTION_ACCOUNT_CONTROL_RESULT"));
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dradavel.haoyunlai.dashboard.MainFragment.ACTION_PULLING_RECORDS_DONE");
        intentFilter.addAction("com.dradavel.haoyunlai.dashboard.MainFragment.ACTION_PULLING_MCDATA_DONE");
        intentFilter.addAction("com.dradavel.haoyunlai.dashboard.MainFragment.ACTION_PULLING_SETTINGS_DONE");
        intentFilter.addAction("com.dradavel.haoyunlai.dashboard.MainFragment.ACTION_NETWORK_ERROR");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(pullReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(pullReceiver, intentFilter);
        }

        // While any pull is outstanding, the current dialog is left alone. Otherwise a fresh
        // sign-up goes straight to manual entry, and anyone else is first offered a server pull.
        // showStateDialog is called directly, so no pull starts until the ready dialog is
        // confirmed.
        if (needsSetup() && !mcDataPending && !recordsPending
                && !settingsPending) {
            String sign = preferences.get("sign event");
            if (sign != null && sign.equals("sign up"))
                showStateDialog("STATE_USER_INPUT_INIT_MC_DATA");
            else
                showStateDialog("STATE_READY_PULL_DATA_FROM_SERVER");
        } else if (!needsSetup()) {
            // Set directly rather than through changeState, so a normal resume shows no dialog and
            // triggers no calendar refresh.
            state = "STATE_INIT_DATA_DONE";
            CycleCalculator.fillMissingRecords();
        }

        // Runs on every resume, whatever the state.
        loadData();
        checkAccountLogin();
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

    /**
     * Resets the display, then computes the three results on a new thread and applies them in one
     * UI post. status[0] is "normal" or "abnormal" and feeds buildDayText. level[0] is the
     * progress fraction as text, parsed back into a float.
     */
    private void loadData() {
        updateDateTitle();
        statusText.setText("");
        progressWheel.setProgress(0);
        progressWheel.setSpinSpeed(20);
        // Taken now: the fragment may be detached by the time the thread ends.
        final Activity activity = getActivity();
        new Thread(new Runnable() {

            @Override
            public void run() {
                final String[] status = buildCycleStatus();
                final String s = buildDayText(status[0]);
                final String[] level = buildCycleLevel();
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        dayText.setText(status[1]);
                        cycleStatusText.setText(s);
                        progressWheel.setProgress(Float.parseFloat(level[0]));
                        statusText.setText(level[1]);
                    }
                });
            }
        }).start();
    }

    /**
     * With no stored check date, a date two days back is used instead, and a null parse forces the
     * check. When the check runs, it starts a user fetch whose reply accountReceiver handles,
     * stores today, then tests the expiry value already saved.
     */
    private void checkAccountLogin() {
        Date oldDate = null;
        String nowDate = preferences.get("last check login time");
        if (nowDate == null) {
            oldDate = DateUtil.addDays(DateUtil.today(), -2);
        } else {
            oldDate = DateUtil.parseDate(nowDate);
        }

        if (oldDate == null || DateUtil.daysBetween(DateUtil.today(), oldDate) >= 0) {
            accountSync.getUser();
            preferences.put("last check login time", "" + DateUtil.formatDate(DateUtil.today()));

            String time = preferences.get("account expired time");
            // When daysBetween(now, expiry) is 7 or more, the register time is cleared,
            // EntryActivity is started and the host activity finishes.
            if (time != null && DateUtil.daysBetween(DateUtil.now(), DateUtil.parseDate(time)) >= 7) {
                // clear info
                ProfileStore profileStore = (ProfileStore) new DataStoreHub(getActivity(), 0).getCurrentStore();
                profileStore.setRegisterTime(null);

                // request code 2: log in again
                getActivity().startActivityForResult(new Intent(getActivity(), EntryActivity.class), 2);
                getActivity().finish();
            }

        }
    }

    /**
     * Maps today's cycle state to a label and a wheel fraction: 0 gives high and 1.0, 1 mid and
     * 0.66, 2 low and 0.33. A 3 or any other value keeps the NA label and 0. Today goes through
     * formatDate and parseDate first, so getCycleState only gets the fields that the date format
     * keeps.
     */
    final String[] buildCycleLevel() {
        String status = "";
        int statusText = R.string.haoyun_NA;
        float progress = 0;
        switch (CycleCalculator.getCycleState(DateUtil.parseDate(DateUtil.formatDate(DateUtil.today())))) {
            case 0:
                statusText = R.string.haoyun_high;
                progress = (float) 1.0;
                break;
            case 1:
                statusText = R.string.haoyun_mid;
                progress = (float) 0.66;
                break;
            case 2:
                statusText = R.string.haoyun_low;
                progress = (float) 0.33;
                break;
            case 3:
                statusText = R.string.haoyun_NA;
                progress = 0;
                break;
        }
        status = resources.getString(statusText);
        return new String[]{"" + progress, status};
    }

    private void updateDateTitle() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        dateTitle.setText(sdf.format(DateUtil.today()));
    }

    /**
     * Returns the cannot-decide text for anything but "normal", and the in-period text on a
     * fertile day. Otherwise it counts to a window start four days before the next ovulation.
     * Example: an ovulation on the 20th gives a start on the 16th, shown with its weekday. A null
     * ovulation date or a count above 40 gives the unknown text.
     */
    final String buildDayText(String cycleStatus) {
        String text = "";

        boolean isStatusNormal = cycleStatus.equals("normal");

        if (!isStatusNormal) {

            text = resources.getString(R.string.cannot_decide);
        } else {
            if (CycleCalculator.isFertileDay(DateUtil.today())) {
                text = resources.getString(R.string.is_in_ovu_period);
            } else {
                Date OvulationDate = CycleCalculator.getNextOvulationDay(DateUtil.today());

                if (OvulationDate == null)
                    text = resources.getString(R.string.unknown_days);
                else {
                    Date startDate = DateUtil.addDays(OvulationDate, -4);
                    int diffDay = DateUtil.daysBetween(startDate, DateUtil.today()) + 1;

                    if (diffDay > 40)
                        text = resources.getString(R.string.unknown_days);
                    else
                        text = diffDay + " " + resources.getString(R.string.after_day) + " ("
                                + DateUtil.formatWithWeekday(startDate) + ")";
                }
            }
        }
        return text;
    }

    /**
     * Returns {flag, text}. Status 2 counts to the next period start in the same way buildDayText
     * counts to the window. Status 1 is a late period: it shows the delay days, or the unknown
     * text when negative, and is the only case flagged abnormal. Any other status shows the days
     * since the last period.
     */
    final String[] buildCycleStatus() {
        String status = "";
        String tempStatus = "normal";
        Date today = DateUtil.today();
        int cycleStatus = CycleCalculator.getCycleStatus(today);

        if (cycleStatus == 2) {
            Date startDate = CycleCalculator.getNextPeriodStart(today);

            if (startDate == null) {

                status = resources.getString(R.string.unknown_days);
            } else {
                int diffDay = DateUtil.daysBetween(startDate, today) + 1;

                if (diffDay > 40)
                    status = resources.getString(R.string.unknown_days);
                else
                    status = diffDay + " " + resources.getString(R.string.after_day) + " ("
                            + DateUtil.formatWithWeekday(startDate) + ")";

            }
            tempStatus = "normal";

        } else if (cycleStatus == 1) {
            int days = CycleCalculator.getDaysInMonthlyCycle(today);

            if (days < 0)
                status = resources.getString(R.string.unknown_days);
            else
                status = resources.getString(R.string.mc_delay_days, days);
            tempStatus = "abnormal";

        } else {

            int days = CycleCalculator.getDaysSinceLastPeriod(today);
            status = resources.getString(R.string.mc_period_days, days);

            tempStatus = "normal";
        }

        return new String[]{tempStatus, status};
    }

    /**
     * Accepts exactly the five state names; the non-short-circuit | evaluates every comparison but
     * gives the same result as ||.
     */
    private boolean isValidState(String targetState) {
        return targetState != null
                && (targetState.equals("STATE_READY_PULL_DATA_FROM_SERVER")
                | targetState.equals("STATE_PULL_DATA_FROM_SERVER")
                | targetState.equals("STATE_RETRY_PULL_DATA_FROM_SERVER")
                | targetState.equals("STATE_USER_INPUT_INIT_MC_DATA") | targetState
                .equals("STATE_INIT_DATA_DONE"));
    }

    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Records a valid state and closes any open dialog. For every state but DONE it then shows
     * that state's dialog. READY and RETRY share the ready builder, so confirming either one
     * starts a pull.
     */
    private void showStateDialog(String targetState) {
        if (isValidState(targetState)) {
            state = targetState;
            dismissDialog();

            SimpleDialog.Builder builder = null;
            if (!state.equals("STATE_INIT_DATA_DONE")) {
                if (state.equals("STATE_READY_PULL_DATA_FROM_SERVER")) {
                    builder = createReadyDialog();
                    builder.nr(R.layout.ready_pull_data_dialog);
                    builder.u(resources.getString(R.string.welcome_use));
                    builder.v(resources.getString(R.string.OK));
                } else if (state.equals("STATE_PULL_DATA_FROM_SERVER")) {
                    builder = createProgressDialog();
                    builder.nr(R.layout.progress_dialog);
                    builder.u(resources.getString(R.string.data_syncing));
                } else if (state.equals("STATE_RETRY_PULL_DATA_FROM_SERVER")) {
                    builder = createReadyDialog();
                    builder.nr(R.layout.retry_pull_data_dialog);
                    builder.u(resources.getString(R.string.sync_fail));
                    builder.v(resources.getString(R.string.OK));
                } else if (state.equals("STATE_USER_INPUT_INIT_MC_DATA")) {
                    builder = createInputDialog();
                    builder.nr(R.layout.user_input_init_mc_dialog);
                    builder.u(resources.getString(R.string.welcome_use));
                    builder.v(resources.getString(R.string.OK));
                }
                dialog = e.b(builder);
                // Not cancelable, so setup cannot be backed out of without going through the
                // dialog.
                dialog.setCancelable(false);
                dialog.show(getFragmentManager(), null);
            }
        }
    }

    /**
     * Builder for the PULL progress dialog; it triggers no transition, so PULL ends only through
     * pullReceiver or the timer.
     */
    private SimpleDialog.Builder createProgressDialog() {
        return new ExtendDialog.Builder() {

            /**
             * The empty body replaces the superclass callback. The other overrides delegate to
             * ExtendDialog.Builder unchanged.
             */
            @Override
            public void a(Dialog dialog) {
            }

            @Override
            public void a(e fragment) {
                super.a(fragment);
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                super.onCancel(dialog);
            }
        };
    }

    private SimpleDialog.Builder createReadyDialog() {
        return new SimpleDialog.Builder() {

            @Override
            public void a(Dialog dialog) {
            }

            /**
             * Does nothing while the fragment has no dialog. Otherwise it delegates first, then moves
             * to STATE_PULL_DATA_FROM_SERVER.
             */
            @Override
            public void a(e fragment) {
                if(fragment.getDialog() == null)
                    return;
                super.a(fragment);

                // From RETRY this enters PULL again, which resets the flags and replaces the
                // timer.
                changeState("STATE_PULL_DATA_FROM_SERVER");
            }

            @Override
            public void b(e fragment) {
                super.b(fragment);
            }
        };
    }

    private SimpleDialog.Builder createInputDialog() {
        return new SimpleDialog.Builder() {

            /**
             * This fragment handles clicks on the last-date button.
             */
            @Override
            public void a(Dialog dialog) {
                ((Button) dialog.findViewById(R.id.btn_last_mense_time)).setOnClickListener(DashboardFragment.this);
            }

            @Override
            public void a(e fragment) {
                // Returns early when the fragment holds no dialog, because every field below is
                // read from it.
                if(fragment.getDialog() == null)
                    return;

                // A null lastDate blocks saving below.
                Date lastDate = DateUtil.parseDate(((Button)fragment.getDialog().
                        findViewById(R.id.btn_last_mense_time)).getText().toString());

                // Stays -1 when the text is not a number, since parseInt throws before the
                // decrement. Example: "5" becomes 4.
                int periodLength = -1;
                try {
                    String daysOfPeriod = ((EditText) fragment.getDialog().findViewById(R.id.btn_last_mense_day))
                            .getEditableText().toString();

                    // An empty field defaults to 6, and the decrement then stores 5. Valid input is
                    // therefore 3 to 11, which becomes 2 to 10.
                    if(daysOfPeriod.isEmpty()) {
                        periodLength = 6;
                    }else
                        periodLength = Integer.parseInt(daysOfPeriod);

                    periodLength --;
                } catch (Exception e) {
                }

                int cycleLength = -1;
                try {
                    String daysOfCycle = ((EditText) fragment.getDialog().findViewById(R.id.btn_last_mense_cycle)).getEditableText().toString();
                    // An empty field defaults to 28. Unparsable text leaves -1, which fails
                    // isValidCycleLength.
                    if(daysOfCycle.isEmpty()){
                        cycleLength = 28;
                    }else
                        cycleLength = Integer.parseInt(((EditText) fragment.getDialog().findViewById(R.id.btn_last_mense_cycle)).getEditableText().toString());
                }catch (Exception e){
                }

                // Unless every check passes, nothing is saved and super.a is not called. The last date
                // must lie within 59 days of today.
                if (lastDate != null &&
                        CycleCalculator.isValidCycleLength(cycleLength) &&
                        CycleCalculator.isValidPeriodLength(periodLength) &&
                        DateUtil.daysBetween(DateUtil.today(), lastDate) <= 59) {
                    // The cycle is saved before the state changes.
                    saveCycle(lastDate, periodLength, cycleLength);
                    super.a(fragment);
                    changeState("STATE_INIT_DATA_DONE");
                }

            }

            @Override
            public void b(e fragment) {
                super.b(fragment);
            }
        };
    }

    /**
     * Lets the user pick the last period start and writes it into targetView, the date button
     * whose text the input dialog parses.
     */
    private void showDatePicker(final View targetView) {

        DatePickerDialog.Builder builder = new DatePickerDialog.Builder() {
            @Override
            public void a(e fragment) {
                // targetView must be a Button, or the casts throw ClassCastException.
                DatePickerDialog dialog = (DatePickerDialog) fragment.getDialog();
                ((Button)targetView).setText(DateUtil.formatDate(new Date(dialog.getDate())));
                super.a(fragment);
            }

            /**
             * Sets the button text to null, so no date is shown.
             */
            @Override
            public void b(e fragment) {

                ((Button)targetView).setText(null);
                super.b(fragment);
            }
        };
        Date today = DateUtil.today();

        // The last period may be picked from the past 60 days up to today
        Date minDate = DateUtil.addDays(today, -60);
        Calendar c = Calendar.getInstance();
        c.setTime(minDate);
        Calendar cMax = Calendar.getInstance();
        cMax.setTime(today);
        builder.b(c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH), c.get(Calendar.YEAR),
                cMax.get(Calendar.DAY_OF_MONTH), cMax.get(Calendar.MONTH), cMax.get(Calendar.YEAR));
        builder.v(resources.getString(R.string.OK)).w(resources.getString(R.string.cancel));
        e.b(builder).show(getFragmentManager(), null);
    }

    @Override
    public void reload() {
        loadData();
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_sync_temp) {
            Logger.logWithTag("MainFragment", "Click temperature sync button");

            // On confirmation the fetched temperatures are saved and pushed, then the fragment
            // refreshes; onError leaves the screen unchanged.
            SyncTempDialog d = new SyncTempDialog(getActivity()) {

                @Override
                public void onConfirmed(Object results) {
                    pushRecords(getTemperatures());
                    refresh();
                }

                @Override
                public void onError(int errorCode, String errorMessage) {

                }
            };

            d.execute();

        } else if (view.getId() == R.id.btn_last_mense_time) {
            // view is the setup form's date button, so the chosen date is written into it.
            showDatePicker(view);
        }

    }

    /**
     * Saves each reading locally as a TemperatureRecord, then sends one push action listing each
     * record's formatted measured date. An empty list saves and sends nothing.
     */
    final void pushRecords(ArrayList<Reading> readings) {
        int length = readings.size();
        if (length > 0) {
            String[] actionIds = new String[length];
            for (int i = 0; i < readings.size(); i++) {
                TemperatureRecord temperatureRecord = new TemperatureRecord(readings.get(i));
                DataManager.getDayEntryStore().saveRecord(temperatureRecord);
                actionIds[i] = DateUtil.formatDate(temperatureRecord.getMeasuredTime());
            }

            SyncService.sendAction(getActivity(), "com.bbt.syncservice.ACTION_PUSH_RECORDS",
                    actionIds);

        }

    }

    /**
     * periodLength arrives already decremented by the input dialog.
     */
    final void saveCycle(Date date, int periodLength, int cycleLength) {
        cycleData.setInitMCInfo(date, periodLength, cycleLength);
    }

    /**
     * Looks across the fixed span in the code; a null or empty result counts as no records.
     */
    private boolean hasNoRecords() {
        ArrayList<TemperatureRecord> ret = DataManager.getDayEntryStore().getRecordsBetween(
                DateUtil.makeDate(2000, 1, 1), DateUtil.makeDate(2100, 1, 1));
        if (ret != null && ret.size() > 0)
            return false;
        return true;
    }

    /**
     * A null store means setup is needed. Otherwise setup is needed when the initial day is
     * missing or the initial cycle or period is zero. A first listed period start on or before
     * today overrides that, so initial values of zero together with a past start date give false.
     */
    private boolean needsSetup() {
        boolean is_need_setup = false;
        if (cycleData != null) {
            is_need_setup = (cycleData.getInitDay() == null)
                    || (cycleData.getInitCycle() == 0)
                    || (cycleData.getInitPeriod() == 0);

            ArrayList<Date> periodStarts = cycleData.getPeriodStarts();
            if (periodStarts != null && periodStarts.size() > 0
                    && DateUtil.today().compareTo(periodStarts.get(0)) >= 0)
                is_need_setup = false;
        } else
            is_need_setup = true;

        return is_need_setup;
    }

}
