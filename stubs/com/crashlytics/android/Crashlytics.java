/* Stand-in for Crashlytics: breadcrumbs and non-fatal exceptions go to android.util.Log under tag "Crashlytics" (stubs/, not the real SDK). */
package com.crashlytics.android;

import android.util.Log;

public final class Crashlytics {

    private static final String TAG = "Crashlytics";

    private Crashlytics() {
    }

    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void logException(Throwable t) {
        if (t == null) {
            Log.w(TAG, "logException called with null");
            return;
        }
        Log.e(TAG, "Non-fatal exception", t);
    }
}
