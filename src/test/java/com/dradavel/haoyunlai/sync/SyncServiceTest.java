/*
 * Checks that the sync service carries data both ways between the phone's stores and the member's
 * data on a WebApiServer running in the same JVM. Pushes of readings, period days and preference
 * settings must reach the server, and deletions on the phone must remove them there. Pulls must
 * fill an empty phone and announce each completion by broadcast, and a refused push must stay
 * pending until the next start. Each test sends actions to SyncService, hands the recorded service
 * starts to one service instance with Host.deliverStarts, and then polls with Host.onServer or
 * Host.runUntil, since the work and its broadcasts finish on other threads and the main looper.
 */
package com.dradavel.haoyunlai.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dradavel.haoyunlai.storage.BBTSettingsStore;
import com.dradavel.haoyunlai.storage.DataManager;
import com.dradavel.haoyunlai.storage.DataStoreHub;
import com.dradavel.haoyunlai.storage.ProfileStore;
import com.dradavel.haoyunlai.storage.ReadingHistoryStore;
import com.dradavel.haoyunlai.storage.SyncStateStore;
import com.dradavel.haoyunlai.storage.TemperatureRecord;
import com.dradavel.haoyunlai.testing.Host;
import com.dradavel.haoyunlai.util.BBTSettings;
import com.dradavel.haoyunlai.util.DateUtil;
import com.dradavel.omron.webapiutil.BBTWebAPICntl;
import com.dradavel.omron.webapiutil.MCDataStructure;
import com.dradavel.omron.webapiutil.RecordStructure;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

import standin.server.WebApiServer;

@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {
    /**
     * Prefix common to the dashboard's completion actions; the receiver strips it so assertions
     * compare short names such as "PULLING_RECORDS_DONE".
     */
    private static final String DONE = "com.dradavel.haoyunlai.dashboard.MainFragment.ACTION_";

    private Application app;
    /**
     * Set from Host.signUp for each test; every server check reads only this member's data.
     */
    private String memberId;
    /** The dashboard's pull broadcasts (without their common prefix) and the record push results. */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        // freshApp clears DataManager's static stores and web client left by an earlier test, so
        // it must run before init, and init must run before signUp, which sends through
        // DataManager.getWebApi.
        Host.freshApp();
        app = RuntimeEnvironment.getApplication();
        DataManager.init(app);
        memberId = Host.signUp();
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{"PULLING_RECORDS_DONE", "PULLING_MCDATA_DONE",
                "PULLING_SETTINGS_DONE", "NETWORK_ERROR"}) {
            filter.addAction(DONE + action);
        }
        // The record push result is heard too, which is how a refused push shows up with its error
        // code.
        filter.addAction(BBTWebAPICntl.ACTION_PUSH_RECORDS);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // An entry is the short action name, plus a space and the error code when the
                // intent carries one, e.g. the push action followed by " " and
                // WebApiServer.INVALID_MEMBER.
                heard.add(intent.getAction().replace(DONE, "")
                        + (intent.hasExtra(BBTWebAPICntl.EXTRA_ERROR_CODE) ? " " + intent.getIntExtra(BBTWebAPICntl.EXTRA_ERROR_CODE, 0) : ""));
            }
        }, filter);
    }

    /**
     * A reading on 2024-05-<day> at 07:30 with the given degrees; the third flag is true only for
     * day 2, which the pull test reads back as isMedicine, and the note is "n" plus the day, e.g.
     * "n2".
     */
    private static TemperatureRecord record(int day, int degrees) {
        return new TemperatureRecord(degrees, DateUtil.makeDateTime(2024, 5, day, 7, 30),
                day == 2, false, false, false, true, DateUtil.now(), DateUtil.now(), "n" + day);
    }

    /** Every day of a start or end the phone holds. */
    private static TreeSet<String> periodDays() {
        // A sorted set holds a day that is both a start and an end only once, so it can be
        // compared by equality with the server's key set of period days.
        TreeSet<String> days = new TreeSet<>();
        ReadingHistoryStore store = DataManager.getRecordStore();
        store.getPeriodStarts().forEach(date -> days.add(DateUtil.formatDate(date)));
        store.getPeriodEnds().forEach(date -> days.add(DateUtil.formatDate(date)));
        return days;
    }

    @Test
    public void recordsPeriodsAndSettingsReachTheServerAndDeletionsDeleteThere() {
        DataManager.getDayEntryStore().saveRecord(record(1, 3652));
        // The push names the day in the same form the server uses as its records key,
        // "2024-05-01".
        SyncService.sendAction(app, "com.bbt.syncservice.ACTION_PUSH_RECORDS", new String[]{"2024-05-01"});
        ReadingHistoryStore periods = DataManager.getRecordStore();
        Date start = DateUtil.addDays(DateUtil.today(), -40);
        periods.setInitMCInfo(start, 5, 28);
        BBTSettingsStore settings = (BBTSettingsStore) new DataStoreHub(app, 1).getCurrentStore();
        // The server check below expects these values back as backlight off, alarm at "06:45:00"
        // and alarm sound volume 2.
        settings.setBbtSettings(new BBTSettings(false, 6, 45, 2, 1));
        SyncService.sendAction(app, "com.bbt.syncservice.ACTION_PUSH_PREF_SETTINGS");
        // Until here the starts are only recorded; all of them are handed to the service now, in
        // the order they were made.
        Host.deliverStarts();

        assertTrue(Host.onServer(memberId, m -> m.records.containsKey("2024-05-01")
                && m.periods.keySet().equals(periodDays())
                && "06:45:00".equals(m.setting.get("alarm_at").getAsString())));
        // A second wait, because the first one only proves the record and settings exist, not
        // their field values.
        assertTrue(Host.onServer(memberId, m -> m.records.get("2024-05-01").get("degrees").getAsInt() == 3652
                && !m.setting.get("is_backlight").getAsBoolean()
                && m.setting.get("alarm_sound_vol").getAsInt() == 2));

        DataManager.getDayEntryStore().deleteRecord(DateUtil.makeDate(2024, 5, 1));
        SyncService.sendAction(app, "com.bbt.syncservice.ACTION_PUSH_RECORDS", new String[]{"2024-05-01"});
        // The day is formatted before the deletion, since afterwards the period no longer appears
        // in the store.
        String deletedStart = DateUtil.formatDate(periods.getPeriodStarts().get(1));
        assertTrue(periods.deletePeriod(periods.getPeriodStarts().get(1)));
        Host.deliverStarts();

        // An empty records map shows the deletion was pushed, and the period keys must now match
        // the days left on the phone.
        assertTrue(Host.onServer(memberId, m -> m.records.isEmpty() && m.periods.keySet().equals(periodDays())));
        assertFalse(periodDays().contains(deletedStart));
    }

    @Test
    public void pullRestoresAnEmptyPhoneAndAFailedPullReportsANetworkError() throws Exception {
        // The server's data is written straight through the web client, so the phone's own stores
        // stay empty for the pull.
        BBTWebAPICntl webApi = DataManager.getWebApi();
        ArrayList<RecordStructure> records = new ArrayList<>();
        for (int day = 1; day <= 6; day++) {
            // Days 1 to 6 get 3641 to 3646, so day 2 must come back as 3642.
            records.add(record(day, 3640 + day).toRecordStructure());
        }
        webApi.pushRecords(records, new ArrayList<>());
        ArrayList<MCDataStructure> periods = new ArrayList<>();
        Date first = DateUtil.addDays(DateUtil.today(), -70);
        for (int i = 0; i < 3; i++) {
            String start = DateUtil.formatDate(DateUtil.addDays(first, 28 * i));
            String end = DateUtil.formatDate(DateUtil.addDays(first, 28 * i + 5));
            // The fourth flag is true only for the first start, which the phone later reports as
            // getInitDay; the fifth is true for starts and false for ends.
            periods.add(new MCDataStructure(start, start, true, i == 0, true));
            periods.add(new MCDataStructure(end, end, true, false, false));
        }
        webApi.pushMCPeriods(periods, new ArrayList<>());
        // Read back below as alarm volume 2, sync volume 1, alarm "06:45:00" and backlight off.
        webApi.pushPrefSettings(2, 1, "06:45:00", false, "2024-05-01");
        assertTrue(Host.onServer(memberId, m -> m.records.size() == 6 && m.periods.size() == 6
                && m.setting.get("sync_sound_vol").getAsInt() == 1));
        // The only entry heard here is the record push result; clearing it leaves the list to the
        // pull broadcasts.
        assertTrue(Host.runUntil(() -> heard.size() == 1, 10000));
        heard.clear();

        // As the dashboard asks on a phone with no data
        SyncService.sendAction(app, "com.bbt.syncservice.ACTION_PULL_MC_PERIODS");
        SyncService.sendAction(app, "com.bbt.syncservice.ACTION_PULL_RECORDS");
        SyncService.sendAction(app, "com.bbt.syncservice.ACTION_PULL_PREF_SETTINGS");
        Host.deliverStarts();
        assertTrue(Host.runUntil(() -> heard.size() == 3, 20000));
        // The completion order follows the order of the three sends.
        assertEquals(List.of("PULLING_MCDATA_DONE", "PULLING_RECORDS_DONE", "PULLING_SETTINGS_DONE"), heard);

        TemperatureRecord second = DataManager.getDayEntryStore().getRecordByDay("2024-05-02");
        assertEquals(3642, second.getDegrees());
        assertTrue(second.isMedicine());
        assertEquals("n2", second.getNote());
        assertEquals(DateUtil.makeDateTime(2024, 5, 2, 7, 30), second.getMeasuredTime());
        assertEquals(6, DataManager.getDayEntryStore().getMeasuredDays().size());
        ReadingHistoryStore store = DataManager.getRecordStore();
        // Three starts 28 days apart from 70 days back: today minus 70, 42 and 14.
        assertEquals(List.of(first, DateUtil.addDays(first, 28), DateUtil.addDays(first, 56)), store.getPeriodStarts());
        assertEquals(first, store.getInitDay());
        BBTSettingsStore settings = (BBTSettingsStore) new DataStoreHub(app, 1).getCurrentStore();
        assertEquals("06:45:00", settings.getAlarmTime());
        assertFalse(settings.isBacklightEnabled());
        assertEquals(2, settings.getAlarmSoundVolume());
        assertEquals(1, settings.getSyncSoundVolume());

        heard.clear();
        WebApiServer server = Host.server();
        int port = server.port();
        // With the server down the pull fails and must be reported as a plain network error, with
        // no error code.
        server.stop();
        try {
            SyncService.sendAction(app, "com.bbt.syncservice.ACTION_PULL_RECORDS");
            Host.deliverStarts();
            assertTrue(Host.runUntil(() -> !heard.isEmpty(), 20000));
            assertEquals(List.of("NETWORK_ERROR"), heard);
        } finally {
            // The server and its url are shared by every test in the JVM, so it is restarted on
            // the same port even when an assertion fails.
            server.start(port);
        }
    }

    @Test
    public void aRefusedDigestKeepsTheDayPendingForTheNextStart() {
        ProfileStore profile = (ProfileStore) new DataStoreHub(app, 0).getCurrentStore();
        String secret = profile.getSecret();
        // A wrong secret makes the server refuse the request's digest, so the push fails with
        // INVALID_MEMBER.
        profile.setSecret("not the secret");
        DataManager.getDayEntryStore().saveRecord(record(1, 3650));
        SyncService.sendAction(app, "com.bbt.syncservice.ACTION_PUSH_RECORDS", new String[]{"2024-05-01"});
        Host.deliverStarts();
        assertTrue(Host.runUntil(() -> !heard.isEmpty(), 10000));
        assertEquals(List.of(BBTWebAPICntl.ACTION_PUSH_RECORDS + " " + WebApiServer.INVALID_MEMBER), heard);
        SyncStateStore state = (SyncStateStore) new DataStoreHub(app, 2).getCurrentStore();
        // The failed push must leave the pushing of records requested in the sync state, while the
        // server stays empty.
        assertTrue(Host.runUntil(() -> state.isPushRecordsRequested(), 1000));
        assertTrue(Host.onServer(memberId, m -> m.records.isEmpty()));

        profile.setSecret(secret);
        // With the right secret back, a fresh start of the service must retry the pending day and
        // then clear the request.
        DataManager.startSyncService();
        Host.deliverStarts();
        assertTrue(Host.onServer(memberId, m -> m.records.containsKey("2024-05-01")));
        assertTrue(Host.runUntil(() -> !state.isPushRecordsRequested(), 5000));
    }
}
