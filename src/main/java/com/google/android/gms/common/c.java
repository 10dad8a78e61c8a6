/*
 * Extends e with a stored int code, passing message and Intent to e's constructor.
 */
package com.google.android.gms.common;

import android.content.Intent;

public class c extends e {
    private final int Xw;

    c(int code, String message, Intent intent) {
        super(message, intent);
        this.Xw = code;
    }
}
