package com.dradavel.haoyunlai.dashboard;

import android.content.DialogInterface;
import android.content.Intent;

import com.dradavel.haoyunlai.util.ExtendDialog;
import com.rey.material.app.Dialog;
import com.rey.material.app.e;

class SyncDialogFragment$3 extends ExtendDialog.Builder {
    final TemperatureSyncFragment host;

    SyncDialogFragment$3(TemperatureSyncFragment host, int cancel) {
        super(cancel);
        this.host = host;
    }

    @Override
    public void onStart() {
        host.z().sendBroadcast(new Intent("bbt.start"));
    }

    /**
     * b and onCancel interrupt this thread, so it must be set before either callback runs.
     */
    @Override
    public void onThreadInit(Thread thread) {
        host.syncThread = thread;
    }

    @Override
    public void onTimeout(Dialog dialog) {
        host.z().sendBroadcast(new Intent("bbt.cancel"));
        host.showSyncDialog("fail");
        super.onTimeout(dialog);
    }

    /**
     * bbt.cancel is sent on every dismiss. retryCount picks what comes next: -2 closes, -1 and 3
     * show fail, 2 shows finish, and any other value does nothing.
     */
    @Override
    public void onDismiss(Dialog dialog) {
        super.onDismiss(dialog);
        host.z().sendBroadcast(new Intent("bbt.cancel"));
        switch (host.retryCount) {
            case -2:
                host.close();
                return;
            case -1:
                host.showSyncDialog("fail");
                return;
            case 2:
                host.showSyncDialog("finish");
                return;
            case 3:
                host.showSyncDialog("fail");
                return;
            default:
                return;
        }
    }

    @Override
    public void b(e fragment) {
        // Sets -1 before interrupting; onDismiss maps -1 to the fail dialog and -2 to close.
        host.retryCount = -1;
        host.syncThread.interrupt();
        super.b(fragment);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        host.retryCount = -2;
        host.syncThread.interrupt();
        super.onCancel(dialog);
    }
}
