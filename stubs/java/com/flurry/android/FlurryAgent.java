/*
 * Stand-in for the Flurry analytics agent. Plain stand-in: it counts open sessions and writes
 * events to the Android log when logging is enabled.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class FlurryAgent {
    private static boolean logEnabled = true;
    private static int sessions;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void init(Context context, String apiKey) {
    }

    public static void onStartSession(Context context, String apiKey) {
        sessions++;
    }

    public static void onEndSession(Context context) {
        if (sessions > 0) {
            sessions--;
        }
    }

    public static void logEvent(String event) {
        if (logEnabled) {
            Log.i("FlurryAgent", event);
        }
    }
}
