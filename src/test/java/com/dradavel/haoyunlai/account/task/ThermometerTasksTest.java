/*
 * Drives BbtPairDialog and SyncTempDialog directly on a bare Activity, with the shadowed Bluetooth
 * adapter and GATT serving the Thermometer objects each test creates. Each dialog is subclassed so
 * its onConfirmed and onError callbacks append a line to outcomes, which the tests compare after
 * pressing the dialog buttons by their string resources. Time is moved with Host.advance and
 * Host.runUntil. Effects are checked in the stored data, in each thermometer's connection count
 * and clock, and in reports received by the Host server.
 */
package com.dradavel.haoyunlai.account.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dradavel.haoyunlai.R;
import com.dradavel.haoyunlai.account.AccountController;
import com.dradavel.haoyunlai.storage.DataManager;
import com.dradavel.haoyunlai.storage.DataStoreHub;
import com.dradavel.haoyunlai.storage.MiscDataStore;
import com.dradavel.haoyunlai.storage.ProfileStore;
import com.dradavel.haoyunlai.testing.Host;
import com.dradavel.haoyunlai.util.AppInitializer;
import com.dradavel.omron.util.Reading;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.zip.GZIPInputStream;

import standin.thermometer.Thermometer;
import standin.thermometer.ThermometerAdapterShadow;
import standin.thermometer.ThermometerGattShadow;

/**
 * Pairing and reading temperatures through the dialog flows the entry and main screens run,
 * against the thermometer stand-in (SettingsTest writes the settings from the settings screen).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ThermometerAdapterShadow.class, ThermometerGattShadow.class})
public class ThermometerTasksTest {
    private Activity activity;
    // Callback results in arrival order, such as "paired", "read 2" or an error code followed by
    // its description. setUp does not clear it; this relies on JUnit creating a new instance for
    // each test.
    private final List<String> outcomes = new ArrayList<>();

    @Before
    public void setUp() {
        Host.freshApp();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppInitializer.init(activity);
        DataManager.init(activity.getApplicationContext());
    }

    private String text(int id) {
        return activity.getString(id);
    }

    private BbtPairDialog register() {
        return new BbtPairDialog(activity, 0) {
            @Override
            public void onConfirmed(Object value) {
                outcomes.add("paired");
            }

            @Override
            public void onError(int errorCode, String description) {
                outcomes.add(errorCode + " " + description);
            }
        };
    }

    private SyncTempDialog readTemperatures() {
        return new SyncTempDialog(activity) {
            @Override
            public void onConfirmed(Object value) {
                outcomes.add("read " + getTemperatures().size());
            }

            @Override
            public void onError(int errorCode, String description) {
                outcomes.add(errorCode + " " + description);
            }
        };
    }

    // Accepts a clock within one minute of the test's time in either direction. A null clock
    // fails, with "null" as the message.
    private static void assertSetNow(Date clock) {
        assertTrue(String.valueOf(clock), clock != null && Math.abs(clock.getTime() - new Date().getTime()) < 60000);
    }

    @Test
    public void registeringPairsTheStrongestThermometerSetsItsClockAndUploadsTheRunLog() throws Exception {
        Thermometer far = new Thermometer("00:A0:50:00:00:01", -80);
        Thermometer near = new Thermometer("00:A0:50:00:00:02", -45);
        // Baseline count, so the wait below looks only for a report sent during this run, and that
        // report is read at this index.
        int reports = Host.server().reports().size();

        BbtPairDialog pairing = register();
        pairing.execute();
        Host.press(text(R.string.pair));
        // the scan window closes only once the dialog has heard the stronger thermometer
        assertTrue(Host.runUntil(() -> pairing.bestRssi == -45, 3000));
        // Lets the rest of the scan time pass before waiting for the success text.
        Host.advance(5000);
        assertTrue(Host.runUntil(() -> Host.dialogTexts().contains(text(R.string.pair_success)), 30000));
        Host.press(text(R.string.OK));

        assertEquals(List.of("paired"), outcomes);
        MiscDataStore misc = (MiscDataStore) new DataStoreHub(activity).getStore(5);
        // Store 5 of DataStoreHub must hold the key derived from the near thermometer's address,
        // since -45 is stronger than -80. The far one must never have been connected.
        assertEquals(AccountController.deriveBbtKey(near.address()), misc.get("tmp bbt id"));
        assertEquals(0, far.connections());
        assertSetNow(near.clock());

        // The run's log is saved and sent to the server.
        assertTrue(Host.runUntil(() -> Host.server().reports().size() > reports, 5000));
        JsonObject report = Host.server().reports().get(reports);
        // The report's log field holds MIME Base64 of gzip data. Decoding it, gunzipping it and
        // reading the bytes as UTF-8 gives the text log checked below.
        String log = new String(new GZIPInputStream(new ByteArrayInputStream(
                Base64.getMimeDecoder().decode(report.get("log").getAsString()))).readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(log, log.contains("[u] ") && log.contains("writeCh ch[b7a2] ... ok (10, 50, 00, 00, 00, 00, "));
    }

    @Test
    public void withNoThermometerInRangeTheFlowsOfferARetry() {
        // No Thermometer is created in this test, so the scan finds nothing and, after the 5000
        // advance, the dialog offers a retry. Cancelling then reports error -1.
        register().execute();
        Host.press(text(R.string.pair));
        Host.advance(5000);
        assertTrue(Host.dialogTexts().toString(), Host.dialogTexts().containsAll(List.of(text(R.string.pair_fail), text(R.string.whether_retry))));
        Host.press(text(R.string.cancel));
        assertEquals(List.of("-1 Manually cancel"), outcomes);

        // Without a reply in its period the progress dialog gives way to a retry.
        readTemperatures().setPeriod(300).execute();
        Host.press(text(R.string.sync));
        Host.press(text(R.string.try_again));
        assertTrue(Host.runUntil(() -> Host.dialogTexts().contains(text(R.string.sync_fail__whether_retry)), 3000));
    }

    @Test
    public void readingTemperaturesTakesTheRegisteredThermometersReadingsInRange() {
        Thermometer stranger = new Thermometer("00:A0:50:00:00:03", -40);
        // The stranger has the stronger signal (-40 against -70) but is not the registered
        // thermometer. Zero connections to it shows that reading goes by the stored id, not by
        // RSSI.
        Thermometer mine = new Thermometer("00:A0:50:00:00:04", -70);
        mine.addReading(2026, 3, 1, 6, 30, 36.45);
        mine.addReading(2026, 3, 2, 6, 40, 36.8);
        // The 29.5 reading is expected to be left out, so only the first two come back and
        // onConfirmed reports "read 2".
        mine.addReading(2026, 3, 3, 6, 35, 29.5);
        ((ProfileStore) new DataStoreHub(activity, 0).getCurrentStore())
                .setBbtId(AccountController.deriveBbtKey(mine.address()));

        SyncTempDialog sync = readTemperatures();
        sync.execute();
        Host.press(text(R.string.sync));
        assertTrue(Host.runUntil(() -> Host.dialogTexts().contains(text(R.string.sync_success)), 30000));
        Host.press(text(R.string.OK));

        assertEquals(List.of("read 2"), outcomes);
        List<String> read = new ArrayList<>();
        for (Reading reading : sync.getTemperatures()) {
            read.add(reading.getDateString() + " " + reading.getTemperature());
        }
        // getDateString gives month and day without zero padding, as the expected strings show.
        assertEquals(List.of("2026-3-1 36.45", "2026-3-2 36.8"), read);
        assertEquals(0, stranger.connections());
        assertSetNow(mine.clock());
    }
}
