/*
 * Checks how ParseUtil reads raw feed values, each call taking a tag string and then the text:
 * trimming, falling back on unusable input, and reading URLs, dates and hex colours.
 */
package com.lanmetra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParseUtilTest {
    @Test
    public void readsRequiredAndOptionalValues() {
        assertEquals("Genesis", ParseUtil.requiredString("T", " Genesis\n"));
        // Required readers fall back instead of giving null: empty text stays empty and
        // non-numeric text gives 0, while optionalString turns whitespace-only text into null.
        assertEquals("", ParseUtil.requiredString("T", ""));
        assertNull(ParseUtil.optionalString("T", " \n "));
        assertEquals(42, ParseUtil.requiredInteger("T", " 42 "));
        assertEquals(0, ParseUtil.requiredInteger("T", "forty-two"));
        assertEquals(-81.37, ParseUtil.optionalNumber("T", "-81.37"), 1e-9);
        assertEquals(0.0, ParseUtil.optionalNumber("T", ""), 0);
        assertTrue(ParseUtil.hasValue(" x "));
        assertFalse(ParseUtil.hasValue("   "));
    }

    @Test
    public void readsUrlsDatesAndColors() {
        assertEquals("http://example.org/a.mp3", ParseUtil.optionalUrl("T", "http://example.org/a.mp3").toString());
        assertNull(ParseUtil.optionalUrl("T", ""));
        assertNull(ParseUtil.optionalDate("T", "soon"));
        // A six-digit colour gains full alpha, so black is 0xFF000000; a malformed one gives 0.
        assertEquals(0xFF000000, ParseUtil.optionalHexColor("TitleBar", "#000000"));
        assertEquals(0, ParseUtil.optionalHexColor("TitleBar", "#zz"));
    }
}
