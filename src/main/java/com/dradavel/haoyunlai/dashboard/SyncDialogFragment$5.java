package com.dradavel.haoyunlai.dashboard;

import android.content.DialogInterface;
import android.os.Bundle;

import com.dradavel.haoyunlai.util.ExtendDialog;
import com.rey.material.app.e;

class SyncDialogFragment$5 extends ExtendDialog.Builder {
    final TemperatureSyncFragment host;

    SyncDialogFragment$5(TemperatureSyncFragment host, int cancel) {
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
     * Reports retryCount with an empty Bundle when a callback is set, then closes the host.
     */
    @Override
    public void b(e fragment) {
        if (host.callback != null) {
            host.callback.onResult(host.retryCount, new Bundle());
        }
        host.close();
        super.b(fragment);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        host.close();
        super.onCancel(dialog);
    }
}
