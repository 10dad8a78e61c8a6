package com.dradavel.haoyunlai.dashboard;

import android.content.DialogInterface;

import com.dradavel.haoyunlai.util.ExtendDialog;
import com.rey.material.app.e;

class SyncDialogFragment$2 extends ExtendDialog.Builder {
    final TemperatureSyncFragment host;


    SyncDialogFragment$2(TemperatureSyncFragment host, int cancel) {
        super(cancel);
        this.host = host;
        
    }

    /**
     * Shows the syncing dialog before delegating.
     */
    @Override
    public void a(e fragment) {
        host.showSyncDialog("syncing");
        super.a(fragment);
    }

    /**
     * Cancelling closes the host.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        host.close();
        super.onCancel(dialog);
    }
}
