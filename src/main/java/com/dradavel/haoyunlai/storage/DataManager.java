/*
 * Holds process-wide static state for storage and sync. This state is the two locks used by the
 * cached stores, lazily built singletons for the day-entry store, record store and web API, and
 * the application context they are built from. init must run before the getters or the service
 * helpers, since they all read appContext. The sync service is started or stopped only after
 * checking whether it is running.
 */
package com.dradavel.haoyunlai.storage;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.dradavel.haoyunlai.sync.SyncService;
import com.dradavel.omron.webapiutil.BBTWebAPICntl;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DataManager extends Application {

    /**
     * Guards the day-key map inside CachedDayEntryStore.
     */
    static final Lock dayEntryLock = new ReentrantLock();

    /**
     * Guards the cached date lists inside CachedRecordStore.
     */
    static final Lock recordLock = new ReentrantLock();

    private static volatile CachedDayEntryStore dayEntryStore = null;

    private static volatile CachedRecordStore recordStore = null;

    private static volatile BBTWebAPICntl webApi = null;

    private static Context appContext = null;

    public static void init(Context context) {
        // Set first, because each getter below builds its object from this context.
        appContext = context;
        getRecordStore();
        getWebApi();
        getDayEntryStore();
    }

    public static void startSyncService() {
        Context context = appContext;
        // A start is requested only when no running service has SyncService's class name.
        if (isServiceRunning(SyncService.class) == false) {
            Intent intent = new Intent(context, SyncService.class);
            context.startService(intent);
        }
    }

    public static void stopSyncService() {
        Context context = appContext;
        if (isServiceRunning(SyncService.class) == true) {
            Intent intent = new Intent(context, SyncService.class);
            context.stopService(intent);
        }
    }

    public static boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, and a match is made by fully qualified
        // class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static TemperatureRecordStore getDayEntryStore() {
        // Built on first call, which loads every cached record through the CachedDayEntryStore
        // constructor.
        if (dayEntryStore == null) {
            dayEntryStore = new CachedDayEntryStore(appContext);
        }

        return dayEntryStore;
    }

    /**
     * Synchronized, so concurrent first calls build a single instance.
     */
    public static synchronized ReadingHistoryStore getRecordStore() {
        if (recordStore == null) {
            recordStore = new CachedRecordStore(appContext);
        }

        return recordStore;
    }

    public static synchronized BBTWebAPICntl getWebApi() {
        if (webApi == null) {
            webApi = new BBTWebAPICntl(appContext);
        }

        return webApi;
    }
}
