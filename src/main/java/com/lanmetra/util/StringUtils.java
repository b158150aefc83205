package com.lanmetra.util;

import android.net.Uri;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.Normalizer;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * String, JSON and feed value helpers. The parse methods take the tag of the calling parser, under which
 * they log values they cannot read.
 */
public class StringUtils
{
    private static final String TAG = "StringUtils";

    /**
     * The date formats of the feeds and the JSON, tried in order. A format without a zone reads the time
     * in the device's time zone.
     */
    private static final String[] DATE_FORMATS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",     // 2024-05-01T10:00:00.000Z, ...+02:00
            "yyyy-MM-dd'T'HH:mm:ssXXX",         // 2024-05-01T10:00:00Z
            "yyyy-MM-dd'T'HH:mm:ss.SSSZ",       // 2024-05-01T10:00:00.000-0500
            "yyyy-MM-dd'T'HH:mm:ssZ",           // 2024-05-01T10:00:00-0500
            "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd",
            "EEE, dd MMM yyyy HH:mm:ss Z",      // RFC 822: Sat, 05 Dec 2026 09:00:00 +0000
            "EEE, dd MMM yyyy HH:mm:ss zzz",    // Sat, 05 Dec 2026 09:00:00 GMT
            "dd MMM yyyy HH:mm:ss Z",
            "MM/dd/yyyy hh:mm a",               // 12/24/2026 06:00 PM
            "MM/dd/yyyy HH:mm",
            "MM/dd/yyyy",                       // 12/24/2026
            "MMMM d, yyyy"                      // December 24, 2026
    };

    /** A zone after the time at the end of a date: +hh:mm, +hhmm, +hh, or Z / GMT / UTC. */
    private static final Pattern ZONE_OFFSET = Pattern.compile("\\d:\\d{2}(?::\\d{2})?(?:\\.\\d+)?\\s*(?:([+-])(\\d{2}):?(\\d{2})?|(Z|GMT|UTC))$");

    private static final Pattern WHITESPACE = Pattern.compile("\\s+");

    // ======= Emptiness

    public static boolean isNotEmpty(String text)
    {
        return text != null && text.length() > 0;
    }

    public static boolean isNotEmpty(Collection<?> items)
    {
        return items != null && !items.isEmpty();
    }

    public static boolean isEmpty(String text)
    {
        return LangUtil.isEmpty(text);
    }

    public static boolean isEmpty(List<?> items)
    {
        return LangUtil.isEmpty(items);
    }

    public static boolean isEmpty(Uri uri)
    {
        return uri == null || uri.toString().length() == 0;
    }

    public static boolean isNullOrEmpty(String text)
    {
        return isEmpty(text);
    }

    public static boolean isEmptyList(List<?> items)
    {
        return isEmpty(items);
    }

    public static boolean isNotBlank(String text)
    {
        return LangUtil.isNotBlank(text);
    }

    /**
     * @return true when the text holds more than white space.
     */
    public static boolean hasText(String text)
    {
        return isNotBlank(text);
    }

    public static boolean hasValue(String text)
    {
        return isNotBlank(text);
    }

    public static boolean hasValue(Map<?, ?> map)
    {
        return map != null && !map.isEmpty();
    }

    public static boolean hasItems(Collection<?> items)
    {
        return isNotEmpty(items);
    }

    public static boolean isUriNotEmpty(Uri uri)
    {
        return !isEmpty(uri);
    }

    public static boolean isValidUri(Uri uri)
    {
        return !isEmpty(uri) && isNotBlank(uri.toString());
    }

    /**
     * @return the hash of the text, 0 for null.
     */
    public static int stringHash(String text)
    {
        return text != null ? text.hashCode() : 0;
    }

    // ======= Content sniffing

    /**
     * @return true when the text starts (after white space) with a '<'.
     */
    public static boolean isXml(String text)
    {
        return text != null && text.trim().startsWith("<");
    }

    public static boolean looksLikeXml(String text)
    {
        return isXml(text);
    }

    /**
     * @return true when the text is no JSON object or array.
     */
    public static boolean isNotJson(String text)
    {
        if (text == null) {
            return true;
        }
        String trimmed = text.trim();
        return !(trimmed.startsWith("{") || trimmed.startsWith("["));
    }

    // ======= Text values

    /**
     * @return the trimmed text; null for null.
     */
    public static String parseString(String tag, String text)
    {
        return text != null ? text.trim() : null;
    }

    /**
     * A text the feed must give: the trimmed text, "" (with a warning) when it is missing.
     */
    public static String parseText(String tag, String text)
    {
        if (!hasText(text)) {
            Log.w(tag, "Missing text");
            return "";
        }
        return text.trim();
    }

    /**
     * A text the feed may leave out: the trimmed text, null when it is missing.
     */
    public static String parseOptionalText(String tag, String text)
    {
        return hasText(text) ? text.trim() : null;
    }

    /**
     * Text for a single line (names, titles): trimmed, with every run of white space (line breaks, tabs)
     * made one space; null for null.
     */
    public static String sanitize(String tag, String text)
    {
        if (text == null) {
            return null;
        }
        return WHITESPACE.matcher(text.trim()).replaceAll(" ");
    }

    public static String cleanText(String tag, String text)
    {
        return sanitize(tag, text);
    }

    /**
     * One line of an address: as {@link #sanitize}, null when blank.
     */
    public static String parseLine(String tag, String text)
    {
        String line = sanitize(tag, text);
        return isNotEmpty(line) ? line : null;
    }

    /**
     * As {@link #sanitize}, in Unicode composed form so that names compare equal.
     */
    public static String normalize(String tag, String text)
    {
        String result = sanitize(tag, text);
        return result != null ? Normalizer.normalize(result, Normalizer.Form.NFC) : null;
    }

    /**
     * Trims the text; when collapseWhitespace, every run of white space inside becomes one space.
     */
    public static String trimText(String text, boolean collapseWhitespace)
    {
        if (text == null) {
            return null;
        }
        return collapseWhitespace ? sanitize(TAG, text) : text.trim();
    }

    // ======= Numbers

    /**
     * @return the integer, 0 when missing or unreadable.
     */
    public static int parseInt(String tag, String text)
    {
        if (!hasText(text)) {
            return 0;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            Log.w(tag, "Not an integer: " + text);
            return 0;
        }
    }

    /**
     * @return the number, 0 when missing or unreadable.
     */
    public static double parseDouble(String tag, String text)
    {
        if (!hasText(text)) {
            return 0;
        }
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            Log.w(tag, "Not a number: " + text);
            return 0;
        }
    }

    /**
     * A duration in seconds, given as seconds ("1820") or as "m:ss" / "h:mm:ss"; 0 when unreadable.
     */
    public static double parseDuration(String tag, String text)
    {
        if (!hasText(text)) {
            return 0;
        }
        String[] parts = text.trim().split(":");
        double seconds = 0;
        try {
            for (String part : parts) {
                seconds = seconds * 60 + Double.parseDouble(part);
            }
        } catch (NumberFormatException e) {
            Log.w(tag, "Not a duration: " + text);
            return 0;
        }
        return seconds;
    }

    // ======= URLs

    /**
     * An absolute URL, or a relative path of a file bundled with the app (read as a file URL).
     *
     * @return the URL, or null when missing or unreadable
     */
    public static URL parseUrl(String tag, String text)
    {
        if (!hasText(text)) {
            return null;
        }
        String value = text.trim();
        try {
            return new URL(value);
        } catch (MalformedURLException e) {
            if (NetUtil.isOfflinePath(value)) {
                return NetUtil.toUrlOrNull(value);
            }
            Log.w(tag, "Not a URL: " + value);
            return null;
        }
    }

    public static URL toUrl(String tag, String text)
    {
        return parseUrl(tag, text);
    }

    /**
     * As {@link #parseUrl}, with http made https.
     */
    public static URL secureUrl(String tag, String text)
    {
        URL url = parseUrl(tag, text);
        if (url != null && "http".equalsIgnoreCase(url.getProtocol())) {
            try {
                url = new URL("https", url.getHost(), url.getPort(), url.getFile());
            } catch (MalformedURLException e) {
                Log.w(tag, "Could not make secure: " + url);
            }
        }
        return url;
    }

    /**
     * @return the Uri of the trimmed text, null when missing.
     */
    public static Uri parseUri(String tag, String text)
    {
        return hasText(text) ? Uri.parse(text.trim()) : null;
    }

    // ======= Dates

    /**
     * Reads a date in one of the formats the feeds and the JSON use (ISO 8601 with or without zone and
     * milliseconds, RFC 822, "MM/dd/yyyy"...).
     *
     * @return the date, or null when missing or unreadable
     */
    public static Date parseDate(String tag, String text)
    {
        if (!hasText(text)) {
            return null;
        }
        String value = text.trim();
        for (String format : DATE_FORMATS) {
            SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
            dateFormat.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date date = dateFormat.parse(value, position);
            if (date != null && position.getIndex() == value.length()) {
                return date;
            }
        }
        Log.w(tag, "Not a date: " + value);
        return null;
    }

    /**
     * The zone offset at the end of a date text ("...-05:00", "...-0500", "...Z"), in milliseconds;
     * the device's offset when the text gives none.
     */
    public static int parseTimeZoneOffset(String text)
    {
        if (text != null) {
            Matcher matcher = ZONE_OFFSET.matcher(text.trim());
            if (matcher.find()) {
                if (matcher.group(4) != null) {
                    return 0;
                }
                int hours = Integer.parseInt(matcher.group(2));
                int minutes = matcher.group(3) != null ? Integer.parseInt(matcher.group(3)) : 0;
                int offset = (hours * 60 + minutes) * 60000;
                return "-".equals(matcher.group(1)) ? -offset : offset;
            }
        }
        return TimeZone.getDefault().getRawOffset();
    }

    // ======= JSON

    /**
     * @return the value of the key as text (a string, a number...), null when absent or null.
     */
    public static String getString(JsonObject object, String key)
    {
        if (object == null || key == null) {
            return null;
        }
        JsonElement element = object.get(key);
        if (element == null || element.isJsonNull()) {
            return null;
        }
        return element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }

    public static String getJsonString(JsonObject object, String key)
    {
        return getString(object, key);
    }

    /**
     * @return the object under the key, null when absent or not an object.
     */
    public static JsonObject getObject(JsonObject object, String key)
    {
        if (object == null || key == null) {
            return null;
        }
        JsonElement element = object.get(key);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
    }
}
