package com.dradavel.haoyunlai.util;

import java.util.Random;

/**
 * Timer body. The callbacks run on this background thread, not the UI thread.
 */
class ExtendDialog$1 implements Runnable {
    ExtendDialog$1(final ExtendDialog owner, final long timeout) {
        this.owner = owner;
        this.timeout = timeout;
    }

    /**
     * callback must be set before this runs, or the callback call throws.
     */
    public void run() {
        new Random().nextInt();
        try {
            Thread.sleep(this.timeout);
        } catch (InterruptedException ex) {
            // An interrupt during the wait counts as cancellation, so onTimeout is not called.
            this.owner.callback.onTimerCancelled(this.owner.dialog);
            return;
        }
        this.owner.callback.onTimeout(this.owner.dialog);
    }

    final ExtendDialog owner;
    final long timeout;
}
