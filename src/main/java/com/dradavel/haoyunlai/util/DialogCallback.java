/*
 * Receives an ExtendDialog's timer end or interruption, on the timer thread.
 */
package com.dradavel.haoyunlai.util;

import com.rey.material.app.Dialog;

public interface DialogCallback {
    void onTimeout(Dialog dialog);

    void onTimerCancelled(Dialog dialog);
}
