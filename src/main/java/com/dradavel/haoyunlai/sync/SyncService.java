package com.dradavel.haoyunlai.sync;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Carries records, periods and thermometer settings to and from the web API. Each
 * com.bbt.syncservice.ACTION_* intent is handled in turn on one worker thread.
 */
public class SyncService extends Service {

    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    public static void sendAction(Context context, String action) {
        sendAction(context, action, null);
    }

    /**
     * dates are yyyy-MM-dd days for the push actions; null pushes what is pending.
     */
    public static void sendAction(Context context, String action, String[] dates) {
        Intent intent = new Intent(context, SyncService.class);
        intent.setAction(action);
        if (dates != null) {
            intent.putExtra("dates", dates);
        }
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            worker.execute(new SyncRunnable(this, intent));
        }
        return START_STICKY;
    }

    void handleIntent(Intent intent) {
    }

    @Override
    public void onDestroy() {
        worker.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
