/*
 * SimpleDialog that can show a given text in its own layout and dismiss itself after a timeout.
 * Builder.r creates the dialog and, when a timeout was set, has the dialog create a timer thread,
 * makes the builder its callback, and then starts the thread. TimerRunnable sleeps for the timeout
 * and calls onTimeout, or onTimerCancelled if the thread is interrupted first; the Builder answers
 * both by dismissing the dialog.
 */
package com.dradavel.haoyunlai.util;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.dradavel.haoyunlai.R;
import com.rey.material.app.Dialog;
import com.rey.material.app.SimpleDialog;

import java.util.Random;

public class ExtendDialog extends SimpleDialog {
    final Dialog dialog;
    DialogCallback callback;
    private Thread timerThread;

    public ExtendDialog(Context context, int style) {
        super(context, style);
        this.dialog = this;
    }

    public void setCallback(DialogCallback callback) {
        this.callback = callback;
    }

    public void startTimer(final long timeout) {
        // The thread is only created here; a callback must be set before it is started, since the
        // runnable calls callback without a null check.
        this.timerThread = new Thread(new TimerRunnable(this, timeout));
    }

    public Thread getTimerThread() { return this.timerThread; }

    public static class Builder extends SimpleDialog.Builder implements DialogInterface.OnCancelListener, DialogCallback
    {
        private String text;
        private long timeout;
        private Thread timerThread;

        public Builder() {
            // -1 means no timer.
            this.timeout = -1L;
            this.text = null;
        }

        public Builder(final int styleId) {
            super(styleId);
            this.timeout = -1L;
            this.text = null;
        }

        public Builder setTimeout(final long timeout) {
            this.timeout = timeout;
            return this;
        }

        public void onTimerStarted(final Thread thread) {
        }

        public void onStart() {
        }

        public Builder setText(final String text) {
            this.text = text;
            return this;
        }

        @Override
        protected Dialog r(final Context context, final int style) {
            final ExtendDialog extendDialog = new ExtendDialog(context, style);
            extendDialog.be(false);
            if (this.text != null) {
                extendDialog.nS(R.layout.text_dialog);
                ((TextView)extendDialog.findViewById(R.id.dialog_content)).setText(this.text);
            }
            // Any value other than -1 starts a timer; 0 ends it at once, and other negative values
            // make Thread.sleep throw IllegalArgumentException on the timer thread, which run does
            // not catch.
            if (this.timeout != -1L) {
                extendDialog.startTimer(this.timeout);
                // Set before start so the runnable finds a callback when it wakes.
                extendDialog.setCallback(this);
                this.timerThread = extendDialog.getTimerThread();
                // The hook receives the thread before it starts; interrupting it later dismisses
                // the dialog through onTimerCancelled.
                this.onTimerStarted(this.timerThread);
                this.timerThread.start();
            }
            this.onStart();
            return extendDialog;
        }

        @Override
        public void onTimeout(final com.rey.material.app.Dialog dialog) {
            // Called on the timer thread, not the thread that built the dialog.
            dialog.dismiss();
        }

        @Override
        public void onTimerCancelled(final com.rey.material.app.Dialog dialog) {
            dialog.dismiss();
        }

        @Override
        public void onCancel(final DialogInterface dialogInterface) {
            dialogInterface.dismiss();
        }
    }

    private static class TimerRunnable implements Runnable {
        TimerRunnable(final ExtendDialog owner, final long timeout) {
            this.owner = owner;
            this.timeout = timeout;
        }

        public void run() {
            new Random().nextInt();
            try {
                // Interrupting this thread during the sleep takes the cancel path instead of the
                // timeout path.
                Thread.sleep(this.timeout);
            } catch (InterruptedException ex) {
                this.owner.callback.onTimerCancelled(this.owner.dialog);
                return;
            }
            this.owner.callback.onTimeout(this.owner.dialog);
        }

        final ExtendDialog owner;
        final long timeout;
    }
}
