/*
 * Stand-in for the Crashlytics kit (obfuscated as com.a.a.g). Plain stand-in: g(priority, tag,
 * message) is Crashlytics.log and writes to the Android log.
 */
package com.a.a;

import android.util.Log;

public class g {

    public static void g(int priority, String tag, String message) {
        Log.println(priority, tag, message);
    }
}
