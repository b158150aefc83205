package com.lanmetra.util;

import android.util.Log;

/**
 * Debug logging for the app's own classes.
 */
public class LogUtil
{
    public static void d(String tag, String message)
    {
        Log.d(tag, message != null ? message : "null");
    }
}
