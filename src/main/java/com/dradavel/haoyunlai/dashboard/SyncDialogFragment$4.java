package com.dradavel.haoyunlai.dashboard;

import android.content.DialogInterface;
import android.os.Bundle;

import com.dradavel.haoyunlai.util.ExtendDialog;
import com.rey.material.app.e;

class SyncDialogFragment$4 extends ExtendDialog.Builder {
    final TemperatureSyncFragment host;

    SyncDialogFragment$4(TemperatureSyncFragment host, int cancel) {
        super(cancel);
        this.host = host;
    }

    /**
     * If a callback exists, it gets retryCount with an empty Bundle. The host closes either way.
     */
    @Override
    public void a(e fragment) {
        if (host.callback != null) {
            host.callback.onResult(host.retryCount, new Bundle());
        }
        host.close();
        super.a(fragment);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        host.close();
        super.onCancel(dialog);
    }
}
