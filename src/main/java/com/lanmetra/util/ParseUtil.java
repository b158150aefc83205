package com.lanmetra.util;

import android.util.Log;

import java.net.URL;
import java.util.Date;

/**
 * Reads the text values of the older XML feeds; the tag is the calling parser's, used in the log.
 * The values are read as {@link StringUtils} reads them.
 */
public class ParseUtil
{
    public static boolean hasValue(String value)
    {
        return StringUtils.hasText(value);
    }

    /**
     * @return the trimmed value; "" (with a warning) when it is missing.
     */
    public static String requiredString(String tag, String value)
    {
        return StringUtils.parseText(tag, value);
    }

    /**
     * @return the trimmed value, null when it is missing.
     */
    public static String optionalString(String tag, String value)
    {
        return StringUtils.parseOptionalText(tag, value);
    }

    /**
     * @return the integer; 0 (with a warning) when missing or unreadable.
     */
    public static int requiredInteger(String tag, String value)
    {
        if (!hasValue(value)) {
            Log.w(tag, "Missing integer");
        }
        return StringUtils.parseInt(tag, value);
    }

    /**
     * @return the number, 0 when missing or unreadable.
     */
    public static double optionalNumber(String tag, String value)
    {
        return StringUtils.parseDouble(tag, value);
    }

    public static URL optionalUrl(String tag, String value)
    {
        return StringUtils.parseUrl(tag, value);
    }

    public static Date optionalDate(String tag, String value)
    {
        return StringUtils.parseDate(tag, value);
    }

    /**
     * @return the colour of "#RRGGBB" / "#AARRGGBB", 0 (transparent) when missing or unreadable.
     */
    public static int optionalHexColor(String tag, String value)
    {
        return ColorUtils.parseColor(value);
    }
}
