/*
 * Checks that saved log entries are posted to the server and that their file is deleted only once
 * a report succeeds. With the server stopped, the upload broadcasts a false status and the file
 * stays in the app's external files directory. Once the server runs again, the status is true, the
 * directory is empty, and the server holds a "ble" report whose log field is the text gzipped and
 * then base64 encoded.
 */
package com.dradavel.haoyunlai.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dradavel.haoyunlai.storage.DataManager;
import com.dradavel.haoyunlai.testing.Host;
import com.dradavel.omron.webapiutil.BBTWebAPICntl;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.zip.GZIPInputStream;

import standin.server.WebApiServer;

@RunWith(RobolectricTestRunner.class)
public class AppInitializerTest {

    @Test
    public void savedLogsArePostedAndDeletedOnlyOnceTheServerTookThem() throws Exception {
        // freshApp points the server url at the running server before the app is initialised.
        Host.freshApp();
        Application app = RuntimeEnvironment.getApplication();
        AppInitializer.init(app);
        DataManager.init(app);
        List<Boolean> results = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent.getBooleanExtra(BBTWebAPICntl.EXTRA_STATUS, false));
            }
        }, new IntentFilter(BBTWebAPICntl.ACTION_REPORT_LOG));
        WebApiServer server = Host.server();
        // The reports count before this test, so the new report is found at that index even when
        // earlier tests in the JVM reported.
        int reports = server.reports().size();

        // As a BLE task ends and its dialog then calls uploadLogs
        AppInitializer.saveLogEntry("[t] reading log\n");
        // The port is kept so the restarted server answers at the url the app already holds.
        int port = server.port();
        server.stop();
        try {
            AppInitializer.uploadLogs();
            assertTrue(Host.runUntil(() -> results.size() == 1, 20000));
        } finally {
            server.start(port);
        }
        assertEquals(List.of(false), results);
        // The failed upload leaves its single file in place.
        assertEquals(1, app.getExternalFilesDir(null).list().length);

        AppInitializer.uploadLogs();
        assertTrue(Host.runUntil(() -> results.size() == 2, 10000));
        assertEquals(List.of(false, true), results);
        assertEquals(0, app.getExternalFilesDir(null).list().length);
        JsonObject report = server.reports().get(reports);
        assertEquals("ble", report.get("type").getAsString());
        // The MIME decoder accepts base64 text broken into lines.
        byte[] gzip = Base64.getMimeDecoder().decode(report.get("log").getAsString());
        assertEquals("[t] reading log\n",
                new String(new GZIPInputStream(new ByteArrayInputStream(gzip)).readAllBytes()));
    }
}
