/*
 * Pushes and pulls temperature records, cycle periods and thermometer settings as a started
 * service. sendAction starts it with an action and optional days, and onStartCommand queues each
 * intent on the worker. handleIntent calls a BBTWebAPICntl method, then blocks in awaitResult
 * until resultReceiver passes the matching broadcast through the results queue. Pending pushes
 * live in SyncStateStore, and pull outcomes are announced with broadcasts kept within this app.
 */
package com.dradavel.haoyunlai.sync;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcelable;

import com.dradavel.haoyunlai.storage.BBTSettingsStore;
import com.dradavel.haoyunlai.storage.DataManager;
import com.dradavel.haoyunlai.storage.DataStoreHub;
import com.dradavel.haoyunlai.storage.MeasurementRecord;
import com.dradavel.haoyunlai.storage.ReadingHistoryStore;
import com.dradavel.haoyunlai.storage.SyncStateStore;
import com.dradavel.haoyunlai.storage.TemperatureRecord;
import com.dradavel.omron.webapiutil.BBTWebAPICntl;
import com.dradavel.omron.webapiutil.MCDataStructure;
import com.dradavel.omron.webapiutil.RecordStructure;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Carries records, periods and thermometer settings to and from the web API. Each
 * com.bbt.syncservice.ACTION_* intent is handled in turn on one worker thread, which waits for
 * the BBTWebAPICntl result broadcast of its call before the next intent is taken.
 */
public class SyncService extends Service {

    /**
     * With one thread, intents run strictly in arrival order, only one call ever waits on the
     * results queue, and the blocking waits stay off the main thread.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Result broadcasts of BBTWebAPICntl, handed from the main thread to the worker.
     */
    private final LinkedBlockingQueue<Intent> results = new LinkedBlockingQueue<Intent>();
    private final BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on the main thread and only enqueues; matching by action is left to awaitResult
            // on the worker.
            results.add(intent);
        }
    };
    /**
     * Both stores are set in onCreate, which runs before any onStartCommand, so the worker never
     * sees them null.
     */
    private SyncStateStore syncState = null;
    private BBTSettingsStore settings = null;

    public static void sendAction(Context context, String action) {
        sendAction(context, action, null);
    }

    /**
     * dates are yyyy-MM-dd days for the push actions; null pushes what is pending.
     */
    public static void sendAction(Context context, String action, String[] dates) {
        Intent intent = new Intent(context, SyncService.class);
        intent.setAction(action);
        // Without dates no extra is added, and handleIntent sends only the days already pending.
        if (dates != null) {
            intent.putExtra("dates", dates);
        }
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        syncState = (SyncStateStore) new DataStoreHub(this, 2).getCurrentStore();
        settings = (BBTSettingsStore) new DataStoreHub(this, 1).getCurrentStore();
        IntentFilter filter = new IntentFilter();
        // These are the result actions of BBTWebAPICntl; the receiver is registered here, before
        // any call is made, so that no result is missed.
        filter.addAction(BBTWebAPICntl.ACTION_PUSH_RECORDS);
        filter.addAction(BBTWebAPICntl.ACTION_PUSH_MC_PERIODS);
        filter.addAction(BBTWebAPICntl.ACTION_PUSH_PREF_SETTINGS);
        filter.addAction(BBTWebAPICntl.ACTION_PULL_RECORDS);
        filter.addAction(BBTWebAPICntl.ACTION_PULL_MC_PERIODS);
        filter.addAction(BBTWebAPICntl.ACTION_PULL_PREF_SETTINGS);
        // From API 33 the receiver is not exported, so only this app's broadcasts reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(resultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(resultReceiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent comes from the system restarting the sticky service; nothing is queued for
        // it.
        if (intent != null) {
            worker.execute(new SyncRunnable(this, intent));
        }
        // The system restarts the service after killing it, with a null intent.
        return START_STICKY;
    }

    /**
     * A push first adds its days to the pending list of SyncStateStore and then sends every
     * pending day: a day the store still holds goes as data, a day it no longer holds as a
     * deletion. The list is cleared once the server took it, so a failed push is sent again with
     * the next one. A pull stores what arrives and broadcasts the matching DONE action that the
     * dashboard waits for, or ACTION_NETWORK_ERROR. A start without an action
     * (DataManager.startSyncService) sends the pushes an earlier start left pending.
     */
    void handleIntent(Intent intent) {
        String action = intent.getAction();
        String[] dates = intent.getStringArrayExtra("dates");
        BBTWebAPICntl webApi = DataManager.getWebApi();
        // Drops broadcasts left from earlier calls, such as one that arrived after its wait had
        // run out, so they are not taken as this call's result.
        results.clear();
        // Each pending kind is replayed as a push without days, in the order records, periods,
        // settings; each recursive call clears the queue again.
        if (action == null) {
            if (syncState.isPushRecordsRequested()) {
                handleIntent(new Intent("com.bbt.syncservice.ACTION_PUSH_RECORDS"));
            }
            if (syncState.isPushMCPeriodRequested()) {
                handleIntent(new Intent("com.bbt.syncservice.ACTION_PUSH_MC_PERIODS"));
            }
            if (syncState.isPushPrefRequested()) {
                handleIntent(new Intent("com.bbt.syncservice.ACTION_PUSH_PREF_SETTINGS"));
            }
        } else if (action.equals("com.bbt.syncservice.ACTION_PUSH_RECORDS")) {
            // New days are merged first, so the pending list returns them together with any days
            // left from a failed push; null means nothing is pending.
            if (dates != null) {
                syncState.requestPushRecords(dates);
            }
            String[] days = syncState.getSyncRecordDates();
            if (days == null) {
                return;
            }
            ArrayList<RecordStructure> records = new ArrayList<RecordStructure>();
            ArrayList<String> deleted = new ArrayList<String>();
            // Example: pending days A and B, with only A still stored, give records [A] and
            // deleted [B], so the server drops B.
            for (String day : days) {
                TemperatureRecord record = DataManager.getDayEntryStore().getRecordByDay(day);
                if (record != null) {
                    records.add(record.toRecordStructure());
                } else {
                    deleted.add(day);
                }
            }
            webApi.pushRecords(records, deleted);
            // On a failure or timeout the list stays pending and goes with the next push or the
            // next start without an action.
            if (succeeded(BBTWebAPICntl.ACTION_PUSH_RECORDS)) {
                syncState.clearPushRecordsRequest();
            }
        } else if (action.equals("com.bbt.syncservice.ACTION_PUSH_MC_PERIODS")) {
            if (dates != null) {
                syncState.requestPushMCPeriods(dates);
            }
            String[] days = syncState.getSyncMCPeriodDates();
            if (days == null) {
                return;
            }
            ArrayList<MCDataStructure> periods = new ArrayList<MCDataStructure>();
            ArrayList<String> deleted = new ArrayList<String>();
            for (String day : days) {
                MeasurementRecord record = DataManager.getRecordStore().getRecord(day);
                if (record != null) {
                    periods.add(record.toDataStructure());
                } else {
                    deleted.add(day);
                }
            }
            webApi.pushMCPeriods(periods, deleted);
            if (succeeded(BBTWebAPICntl.ACTION_PUSH_MC_PERIODS)) {
                syncState.clearPushMCPeriodsRequest();
            }
        } else if (action.equals("com.bbt.syncservice.ACTION_PUSH_PREF_SETTINGS")) {
            // Marked pending before sending, so a failed call leaves the current settings to be
            // pushed at the next start without an action.
            syncState.requestPushPref();
            webApi.pushPrefSettings(settings.getAlarmSoundVolume(), settings.getSyncSoundVolume(),
                    settings.getAlarmTime(), settings.isBacklightEnabled(), settings.getModifiedTime());
            if (succeeded(BBTWebAPICntl.ACTION_PUSH_PREF_SETTINGS)) {
                syncState.clearPushPrefRequest();
            }
        } else if (action.equals("com.bbt.syncservice.ACTION_PULL_RECORDS")) {
            webApi.pullRecords();
            // pull has already broadcast the network error when it returns null, so only success
            // is handled here.
            ArrayList<RecordStructure> records = pull(BBTWebAPICntl.ACTION_PULL_RECORDS);
            if (records != null) {
                for (RecordStructure record : records) {
                    DataManager.getDayEntryStore().saveRecord(new TemperatureRecord(record));
                }
                broadcast("com.dradavel.haoyunlai.dashboard.MainFragment.ACTION_PULLING_RECORDS_DONE");
            }
        } else if (action.equals("com.bbt.syncservice.ACTION_PULL_MC_PERIODS")) {
            webApi.pullMCPeriods();
            ArrayList<MCDataStructure> periods = pull(BBTWebAPICntl.ACTION_PULL_MC_PERIODS);
            if (periods != null) {
                // The same store instance the screens read, so the added periods are kept.
                ReadingHistoryStore store = DataManager.getRecordStore();
                for (MCDataStructure period : periods) {
                    store.saveRecord(new MeasurementRecord(period.getId(), period.getDateAt(),
                            period.getIsHumanInput(), period.getIsInit(), period.getIsTypeStarted()));
                }
                // Runs once, after every pulled period is saved.
                store.flushPeriods();
                broadcast("com.dradavel.haoyunlai.dashboard.MainFragment.ACTION_PULLING_MCDATA_DONE");
            }
        } else if (action.equals("com.bbt.syncservice.ACTION_PULL_PREF_SETTINGS")) {
            webApi.pullPrefSettings();
            Intent result = awaitResult(BBTWebAPICntl.ACTION_PULL_PREF_SETTINGS);
            // A timeout and a false status both count as a network error.
            if (result == null || !result.getBooleanExtra(BBTWebAPICntl.EXTRA_STATUS, false)) {
                broadcast("com.dradavel.haoyunlai.dashboard.MainFragment.ACTION_NETWORK_ERROR");
            } else {
                // Stored settings are overwritten only when the result carries an alarm time;
                // otherwise they stay, and DONE is still sent. Missing extras fall back to
                // backlight on, alarm volume 0 and sync volume 3.
                if (result.hasExtra(BBTWebAPICntl.EXTRA_ALARM_TIME)) {
                    settings.setBacklightEnabled(result.getBooleanExtra(BBTWebAPICntl.EXTRA_IS_BACKLIGHT_ENABLED, true));
                    settings.setAlarmTime(result.getStringExtra(BBTWebAPICntl.EXTRA_ALARM_TIME));
                    settings.setAlarmSoundVolume(result.getIntExtra(BBTWebAPICntl.EXTRA_ALARM_SOUND_VOL, 0));
                    settings.setSyncSoundVolume(result.getIntExtra(BBTWebAPICntl.EXTRA_SYNC_SOUND_VOL, 3));
                    settings.setModifiedTime(result.getStringExtra(BBTWebAPICntl.EXTRA_MODIFIED_AT));
                }
                broadcast("com.dradavel.haoyunlai.dashboard.MainFragment.ACTION_PULLING_SETTINGS_DONE");
            }
        }
    }

    /**
     * Collects the chunks of a pull until "num of all data" items arrived. A failed chunk gives
     * null after broadcasting ACTION_NETWORK_ERROR.
     */
    private <T extends Parcelable> ArrayList<T> pull(String resultAction) {
        // Chunks are appended until the count reaches the total reported by the latest result.
        // Example: a total of 250 sent as 100, 100 and 50 takes three results; the loop continues
        // at 100 and 200 and stops at 250. A total of 0 ends after the first result.
        ArrayList<T> pulled = new ArrayList<T>();
        int total = 0;
        do {
            Intent result = awaitResult(resultAction);
            if (result == null || !result.getBooleanExtra(BBTWebAPICntl.EXTRA_STATUS, false)) {
                broadcast("com.dradavel.haoyunlai.dashboard.MainFragment.ACTION_NETWORK_ERROR");
                return null;
            }
            // Unchecked: T comes from the caller's assignment and must match the parcels the
            // result carries. A chunk without data adds nothing, and the loop waits again.
            ArrayList<T> chunk = result.getParcelableArrayListExtra(BBTWebAPICntl.EXTRA_RECORD_DATA);
            if (chunk != null) {
                pulled.addAll(chunk);
            }
            total = result.getIntExtra(BBTWebAPICntl.EXTRA_NUM_OF_ALL_DATA, 0);
        } while (pulled.size() < total);
        return pulled;
    }

    private boolean succeeded(String resultAction) {
        Intent result = awaitResult(resultAction);
        return result != null && result.getBooleanExtra(BBTWebAPICntl.EXTRA_STATUS, false);
    }

    /**
     * The next result broadcast with this action, or null when none came within 40 seconds (a
     * call with no stored member sends none).
     */
    private Intent awaitResult(String resultAction) {
        try {
            while (true) {
                // Each wait, including one restarted after an unrelated broadcast, allows up to 40
                // seconds, so the whole wait can be longer while other results keep arriving.
                Intent result = results.poll(40, TimeUnit.SECONDS);
                // Results for other actions are discarded, not kept for a later call.
                if (result == null || resultAction.equals(result.getAction())) {
                    return result;
                }
            }
        } catch (InterruptedException e) {
            // An interrupt is treated as a failed call.
            return null;
        }
    }

    private void broadcast(String action) {
        Intent intent = new Intent(action);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(resultReceiver);
        // shutdown lets intents already queued run but accepts no new ones.
        worker.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }
}
