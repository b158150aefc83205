/*
 * Checks the StringUtils parsers that turn raw feed and JSON values into dates, zone offsets,
 * URLs, text, durations and numbers, plus its JSON field readers and its sniffing of XML versus
 * JSON bodies. Expected instants are built in UTC so the date checks hold in any device zone,
 * except where a local day is meant.
 */
package com.lanmetra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {
    /**
     * Builds epoch milliseconds for a UTC wall time; month is 1-based here and shifted to
     * Calendar's 0-based field, so 5 means May.
     */
    private static long utc(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // clear() zeroes the fields that set() leaves alone, such as seconds and milliseconds,
        // which would otherwise keep the current time's values.
        calendar.clear();
        calendar.set(year, month - 1, day, hour, minute);
        return calendar.getTimeInMillis();
    }

    @Test
    public void readsTheDateFormatsOfFeedsAndJson() {
        // JSON rows (the format DateTypeAdapter writes), RSS pubDate, ISO with an offset
        assertEquals(utc(2024, 5, 1, 10, 0), StringUtils.parseDate("T", "2024-05-01T10:00:00.000Z").getTime());
        assertEquals(utc(2026, 12, 5, 9, 0), StringUtils.parseDate("T", "Sat, 05 Dec 2026 09:00:00 +0000").getTime());
        // The -05:00 offset is applied, so 10:00 there is 15:00 UTC.
        assertEquals(utc(2024, 5, 1, 15, 0), StringUtils.parseDate("T", "2024-05-01T10:00:00-05:00").getTime());

        // legacy event dates are local days
        Date eventDay = StringUtils.parseDate("T", " 12/24/2026 ");
        Calendar local = Calendar.getInstance();
        local.setTime(eventDay);
        assertEquals(2026, local.get(Calendar.YEAR));
        assertEquals(Calendar.DECEMBER, local.get(Calendar.MONTH));
        assertEquals(24, local.get(Calendar.DAY_OF_MONTH));

        assertNull(StringUtils.parseDate("T", "next sunday"));
        assertNull(StringUtils.parseDate("T", ""));
    }

    @Test
    public void readsTheZoneOffsetOfAnEventDate() {
        // Offsets come back in milliseconds: -05:00 gives -5 × 3600000 = -18000000, and Z gives 0.
        assertEquals(-5 * 3600000, StringUtils.parseTimeZoneOffset("2024-05-01T10:00:00-05:00"));
        assertEquals(0, StringUtils.parseTimeZoneOffset("2024-05-01T10:00:00Z"));
        // a date without a time gives no offset: the device's counts
        assertEquals(TimeZone.getDefault().getRawOffset(), StringUtils.parseTimeZoneOffset("2024-05-01"));
    }

    @Test
    public void readsUrlsOfFeeds() {
        assertEquals("https://example.org/img/a.png", StringUtils.parseUrl("T", "  https://example.org/img/a.png\n").toString());
        // A relative path is expected to become a file URL, while a bare absolute path gives null.
        assertEquals("file", StringUtils.parseUrl("T", "images/logo.png").getProtocol());
        assertNull(StringUtils.parseUrl("T", " "));
        assertNull(StringUtils.parseUrl("T", "/no/scheme"));
        assertEquals("https://example.org/a?b=1", StringUtils.secureUrl("T", "http://example.org/a?b=1").toString());
    }

    @Test
    public void readsTextValuesOfFeeds() {
        assertEquals("Sunday Service", StringUtils.parseText("T", "\n  Sunday Service  "));
        assertEquals("", StringUtils.parseText("T", "   "));
        assertNull(StringUtils.parseOptionalText("T", "   "));
        assertEquals("Week 1 Pastor A", StringUtils.sanitize("T", " Week 1\n\t Pastor A "));
        // Durations come back as seconds: a bare 1820 stays 1820, 30:20 is 30 × 60 + 20 = 1820,
        // and 1:00:00 is 3600; an integer with trailing letters gives 0.
        assertEquals(1820.0, StringUtils.parseDuration("T", "1820"), 0);
        assertEquals(1820.0, StringUtils.parseDuration("T", "30:20"), 0);
        assertEquals(3600.0, StringUtils.parseDuration("T", "1:00:00"), 0);
        assertEquals(0, StringUtils.parseInt("T", "12a"));
    }

    @Test
    public void readsJsonValuesAndSniffsContent() {
        JsonObject json = JsonParser.parseString("{\"handler\":\"browser\",\"size\":3,\"none\":null,\"colors\":{\"colors\":\"dark\"}}").getAsJsonObject();
        assertEquals("browser", StringUtils.getString(json, "handler"));
        assertEquals("3", StringUtils.getString(json, "size"));
        assertNull(StringUtils.getString(json, "none"));
        assertNull(StringUtils.getString(json, "missing"));
        // getString gives a number as text and null for a JSON null or a missing key; getObject
        // gives null when the member is not an object.
        assertEquals("dark", StringUtils.getString(StringUtils.getObject(json, "colors"), "colors"));
        assertNull(StringUtils.getObject(json, "handler"));

        assertTrue(StringUtils.isXml("  <data/>"));
        assertFalse(StringUtils.isXml("[{}]"));
        assertTrue(StringUtils.isNotJson("<data/>"));
        assertFalse(StringUtils.isNotJson(" {\"a\":1}"));
    }
}
