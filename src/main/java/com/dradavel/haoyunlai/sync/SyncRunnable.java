/*
 * Hands the stored intent to SyncService.handleIntent when run; the constructor casts its Object
 * argument, so a non-Intent value throws ClassCastException there.
 */
package com.dradavel.haoyunlai.sync;

import android.content.Intent;

class SyncRunnable implements Runnable {
    private Intent intent = null;
    final SyncService service;

    public SyncRunnable(SyncService service, final Object intent) {
        this.service = service;
        this.intent = (Intent) intent;
    }

    public void run() {
        service.handleIntent(intent);
    }
}
