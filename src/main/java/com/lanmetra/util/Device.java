package com.lanmetra.util;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Static helpers for display density and size. The density checks compare exact dpi values.
 */
public class Device {
    /**
     * Extra high density is never reported.
     * @return Always false.
     */
    public static boolean displayIsExtraHighDensity() {
        return false;
    }

    /**
     * True if the device has High density.
     * @return True/False.
     */
    public static boolean displayIsHighDensity() {
        // Exact matches only: 240 is high, 160 medium and 120 low. Any other dpi, such as 320 or
        // 213, makes all three checks false.
        return Device.getDisplayMetrics().densityDpi == 240;
    }

    /**
     * True if the device has Medium density.
     * @return True/False.
     */
    public static boolean displayIsMediumDensity() {
        return Device.getDisplayMetrics().densityDpi == 160;
    }

    /**
     * True if the device has Low density.
     * @return True/False.
     */
    public static boolean displayIsLowDensity() {
        return Device.getDisplayMetrics().densityDpi == 120;
    }

    /**
     * Get the device current display metrics.
     * @return The device current display metrics.
     */
    public static DisplayMetrics getDisplayMetrics() {
        Context context = AppUtil.getContext();
        return context.getResources().getDisplayMetrics();
    }

    /**
     * Get the width of the screen in pixels.
     * @return The screen width.
     */
    public static int getScreenWidth() {
        return DeviceUtil.getScreenWidth();
    }

    /**
     * Get the space the system bars take at the edges of the view's window.
     * @return The insets in pixels.
     */
    public static Rect getSystemUIInsets(View view) {
        return DeviceUtil.getSystemInsets(view);
    }
}
