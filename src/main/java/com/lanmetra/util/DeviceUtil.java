package com.lanmetra.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowInsets;

import androidx.fragment.app.FragmentActivity;

import com.lanmetra.thechurchapp.TheChurchApp;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.TimeZone;

/**
 * What kind of device and screen the app runs on.
 */
public class DeviceUtil
{
    private static final String TAG = "DeviceUtil";

    /** Smallest screen width, in dp, from which a device counts as a tablet. */
    private static final int TABLET_MIN_WIDTH_DP = 600;

    /** Density from which a screen counts as a double ("retina") screen. */
    private static final float DOUBLE_SCREEN_DENSITY = 2.0f;

    /** The activity whose list adapters were made last (see needsAdapterReset). */
    private static WeakReference<Activity> adapterActivity = new WeakReference<Activity>(null);

    public static DisplayMetrics getDisplayMetrics()
    {
        return Device.getDisplayMetrics();
    }

    public static int getScreenWidth()
    {
        return getDisplayMetrics().widthPixels;
    }

    public static boolean isTablet()
    {
        return isTablet(TheChurchApp.getAppContext());
    }

    public static boolean isTablet(FragmentActivity activity)
    {
        return isTablet(activity != null ? (Context) activity : TheChurchApp.getAppContext());
    }

    private static boolean isTablet(Context context)
    {
        Configuration configuration = context.getResources().getConfiguration();
        return configuration.smallestScreenWidthDp >= TABLET_MIN_WIDTH_DP;
    }

    /**
     * Tablets take the images the feeds mark for the iPad.
     */
    public static boolean isIpad()
    {
        return isTablet();
    }

    public static boolean isDoubleScreen()
    {
        return getDisplayMetrics().density >= DOUBLE_SCREEN_DENSITY;
    }

    /**
     * Whether an image source of the given priority applies here: priority 1 sources are for tablets,
     * higher ones for every device.
     */
    public static boolean matchesPriority(int priority)
    {
        return priority >= (isTablet() ? 1 : 2);
    }

    /**
     * Only tablets turn to landscape; phones stay in portrait.
     */
    public static boolean isLandscapeSupported()
    {
        return isTablet();
    }

    /**
     * On phones each screen's fragment says which orientations it supports.
     */
    public static boolean usesFragmentOrientation()
    {
        return true;
    }

    /**
     * Phones give content the whole screen width; tablets keep margins.
     */
    public static boolean useFullScreenWidth()
    {
        return !isTablet();
    }

    /**
     * @return true for a screen whose smaller side (in pixels) is tablet-sized.
     */
    public static boolean isLargeScreen(int width, int height)
    {
        float density = getDisplayMetrics().density;
        return Math.min(width, height) / (density > 0 ? density : 1) >= TABLET_MIN_WIDTH_DP;
    }

    /**
     * The pixel size to ask image sets for (square images like album art): the screen's smaller side.
     */
    public static int getPreferredImageSize()
    {
        DisplayMetrics metrics = getDisplayMetrics();
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * The pixel width to ask image sets for full-width images.
     */
    public static int getImageSize()
    {
        return getScreenWidth();
    }

    /**
     * @return true when adapters made for another activity must be made again for this one.
     */
    public static boolean needsAdapterReset(FragmentActivity activity)
    {
        boolean reset = adapterActivity.get() != activity;
        adapterActivity = new WeakReference<Activity>(activity);
        return reset;
    }

    /**
     * The space the status bar, navigation bar and cut-outs take at the edges of the window.
     */
    public static Rect getSystemInsets(View view)
    {
        Rect insets = new Rect();
        if (view != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            WindowInsets windowInsets = view.getRootWindowInsets();
            if (windowInsets != null) {
                insets.set(windowInsets.getSystemWindowInsetLeft(), windowInsets.getSystemWindowInsetTop(),
                        windowInsets.getSystemWindowInsetRight(), windowInsets.getSystemWindowInsetBottom());
            }
        }
        return insets;
    }

    /**
     * @return the screen size in pixels, e.g. "1080x1920".
     */
    public static String deviceResolution()
    {
        DisplayMetrics metrics = getDisplayMetrics();
        return String.format(Locale.US, "%dx%d", metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * @return the current offset of the device's time zone from UTC, e.g. "-05:00".
     */
    public static String timezoneOffset()
    {
        int minutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        return String.format(Locale.US, "%s%02d:%02d", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60);
    }

    /**
     * @return "tablet" or "phone".
     */
    public static String deviceType()
    {
        return isTablet() ? "tablet" : "phone";
    }
}
