/* Stand-in for the UI kit's ScreenUtil: screen size and dp conversion from the system display metrics (stubs/, not the real SDK). */
package com.netease.nim.uikit.common.util.sys;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class ScreenUtil {
    public static int screenWidth;
    public static int screenHeight;

    private static float density;

    static {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        density = metrics.density;
    }

    private ScreenUtil() {
    }

    public static int dip2px(float dp) {
        return Math.round(dp * density);
    }
}
