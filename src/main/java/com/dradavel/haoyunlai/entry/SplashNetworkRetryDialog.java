/*
 * Dialog builder tied to a NetworkCheckTask. Its a handler acts only when the task's fragment
 * reports a network; it then runs the base handling and starts the service status wait, and
 * otherwise does nothing.
 */
package com.dradavel.haoyunlai.entry;

import com.rey.material.app.SimpleDialog;

class SplashNetworkRetryDialog extends SimpleDialog.Builder {
    final NetworkCheckTask task;

    SplashNetworkRetryDialog(NetworkCheckTask task) {
        this.task = task;
    }

    @Override
    public void a(com.rey.material.app.e dialog) {
        if (task.fragment.isNetworkAvailable()) {
            super.a(dialog);
            task.fragment.startServiceStatusWait();
        }
    }

    @Override
    public void b(com.rey.material.app.e dialog) {
        super.b(dialog);
    }
}
