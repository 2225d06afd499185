package com.evvino.yizhan.common.util.statusbar;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.ColorInt;

/**
 * Status bar colour for activities whose content sits in a SwipeBackLayout. The window paints the
 * status bar, so the bar keeps its colour while the page is swiped away under it.
 */
public class StatusBarUtil {

    /**
     * Paints the status bar in color, with the page laid out below it.
     *
     * @param lightStatusBar true for dark status bar icons, as a light colour such as white needs
     *                       (API 23 and up)
     */
    public static void setColorForSwipeBack(Activity activity, @ColorInt int color, boolean lightStatusBar) {
        Window window = activity.getWindow();
        // While the translucent status flag is set, setStatusBarColor has no effect, so it is
        // cleared first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Without this flag the window does not draw the bar's background, and the colour would
        // not show.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        setLightStatusBar(window, lightStatusBar);
    }

    /**
     * As setColorForSwipeBack, and the page's root view fits the system windows: it keeps a top
     * padding of the status bar's height, so nothing of the page is drawn under the bar.
     */
    public static void setColorForSwipeBackFitsSystemWindows(Activity activity, @ColorInt int color, boolean lightStatusBar) {
        setColorForSwipeBack(activity, color, lightStatusBar);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The first child of the content frame is the page's root view.
        View pageRoot = content.getChildAt(0);
        // Null before setContentView; then only the colour is set.
        if (pageRoot != null) {
            pageRoot.setFitsSystemWindows(true);
            // Insets are applied again so the new padding takes effect without waiting for the
            // next pass.
            pageRoot.requestApplyInsets();
        }
    }

    private static void setLightStatusBar(Window window, boolean light) {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from API 23. Older versions keep their light
        // icons.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = window.getDecorView();
        // The other flags are kept; only the light-status-bar bit changes.
        int flags = decor.getSystemUiVisibility();
        if (light) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
