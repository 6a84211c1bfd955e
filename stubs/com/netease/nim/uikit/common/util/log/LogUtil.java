/* Stand-in for the UI kit's LogUtil: forwards to android.util.Log (stubs/, not the real SDK). */
package com.netease.nim.uikit.common.util.log;

import android.util.Log;

public final class LogUtil {

    private LogUtil() {
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
