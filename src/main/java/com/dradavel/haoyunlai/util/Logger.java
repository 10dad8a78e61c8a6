/*
 * Forwards analytics sessions and events to FlurryAgent behind an enabled flag. The flag starts
 * false, so every call before init does nothing; init turns it on and sets up the agent with its
 * own log output off. logWithTag folds the tag into the event name, so "net" and "timeout" send
 * the event "[net] timeout".
 */
package com.dradavel.haoyunlai.util;

import android.content.Context;

import com.flurry.android.FlurryAgent;

public class Logger
{
    private static boolean enabled;

    public static void init(final Context context) {
        enabled = true;
        if (Logger.enabled) {
            FlurryAgent.setLogEnabled(false);
            FlurryAgent.init(context, "YOUR_FLURRY_API_KEY");
        }
    }

    public static void startSession(final Context context) {
        if (Logger.enabled) {
            FlurryAgent.onStartSession(context, "YOUR_FLURRY_API_KEY");
        }
    }

    public static void endSession(final Context context) {
        if (Logger.enabled) {
            FlurryAgent.onEndSession(context);
        }
    }

    public static void logWithTag(final String tag, final String text) {
        logEvent("[" + tag + "] " + text);
    }

    public static void logEvent(final String event) {
        if (Logger.enabled) {
            FlurryAgent.logEvent(event);
        }
    }

    static {
        Logger.enabled = false;
    }
}
