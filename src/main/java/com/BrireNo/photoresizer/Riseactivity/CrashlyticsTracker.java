/*
 * Logs the throwable's string form at error level under tag "str".
 */
package com.BrireNo.photoresizer.Riseactivity;

import android.util.Log;

public class CrashlyticsTracker {
    public static void report(Throwable throwable, String message) {
        Log.e("str",""+throwable);

    }
}
