package com.dradavel.haoyunlai.util;

import android.content.Context;

import com.rey.material.app.Dialog;
import com.rey.material.app.SimpleDialog;

/**
 * Dialog that can dismiss itself after a timeout on a background thread.
 */
public class ExtendDialog extends SimpleDialog {
    final Dialog dialog;
    DialogCallback callback;
    private Thread timerThread;

    public ExtendDialog(Context context, int n) {
        super(context, n);
        // The dialog is its own callback argument.
        this.dialog = (Dialog) this;
    }

    public void setCallback(DialogCallback callback) {
        this.callback = callback;
    }

    /**
     * Only creates the thread. The caller must start it, and a later call replaces the previous
     * thread.
     */
    public void startTimer(final long timeout) {
        this.timerThread = new Thread(new ExtendDialog$1(this, timeout));
    }

    public Thread getTimerThread() { return this.timerThread; }
}
