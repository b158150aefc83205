package com.lanmetra.util;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Decodes percent-encoded (URL-encoded) text, as feeds send some values.
 */
public class DecodeUtil
{
    private static final String TAG = "DecodeUtil";

    /**
     * Decodes the %XX escapes of the text as UTF-8.
     *
     * @param text        the encoded text
     * @param decodePlus  whether a '+' stands for a space; when false it stays a '+' (phone numbers...)
     * @return the decoded text, or the text itself when it holds a malformed escape
     */
    public static String decode(String text, boolean decodePlus)
    {
        if (text == null || (text.indexOf('%') < 0 && (!decodePlus || text.indexOf('+') < 0))) {
            return text;
        }
        String encoded = decodePlus ? text : text.replace("+", "%2B");
        try {
            return URLDecoder.decode(encoded, "UTF-8");
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "Malformed escape, text left as is: " + e.getMessage());
            return text;
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }
}
