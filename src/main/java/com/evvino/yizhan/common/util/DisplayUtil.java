/*
 * Reads screen size and density from the application's resources, so BaseApplication.appContext
 * must be set before any call.
 */
package com.evvino.yizhan.common.util;

import android.util.DisplayMetrics;

import com.evvino.yizhan.common.BaseApplication;

public class DisplayUtil {
    private static DisplayMetrics metrics() {
        return BaseApplication.appContext.getResources().getDisplayMetrics();
    }

    /** Screen width in pixels. */
    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    /** Screen height in pixels. */
    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    /** dp to pixels, rounded. */
    public static int dip2px(float dpValue) {
        // Adding 0.5 rounds half up: 10dp at density 2.75 is 27.5, which gives 28.
        return (int) (dpValue * metrics().density + 0.5f);
    }
}
