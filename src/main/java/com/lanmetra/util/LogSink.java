package com.lanmetra.util;

import android.util.Log;

/**
 * Writes messages that should stay in the device log (uploads, retries...) in release builds too.
 */
public class LogSink
{
    public static void log(String tag, String message)
    {
        Log.i(tag, message != null ? message : "null");
    }
}
