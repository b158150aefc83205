/*
 * Robolectric tests of ColorUtils: parsing hex strings into ARGB ints with a transparent fallback,
 * scaling or replacing the alpha byte, and judging contrast and likeness between colours.
 */
package com.lanmetra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorUtilsTest {
    @Test
    public void parsesPaletteColorsAndFallsBackToTransparent() {
        assertEquals(0xFFFF424F, ColorUtils.parseColor("#FF424F"));
        assertEquals(0xFFFF424F, ColorUtils.parseColor(" ff424f "));
        assertEquals(0x80FFFFFF, ColorUtils.parseColor("#80FFFFFF"));
        assertEquals(Color.TRANSPARENT, ColorUtils.parseColor(null));
        assertEquals(Color.TRANSPARENT, ColorUtils.parseColor("blue-ish"));
        // toOpaque keeps the RGB bytes and forces alpha to FF, so 00112233 becomes FF112233; the
        // next line checks that toHexColor output parses back to the same int.
        assertEquals(0xFF112233, ColorUtils.toOpaque("#00112233"));
        assertEquals(0xFF112233, ColorUtils.parseColor(ColorUtils.toHexColor(0xFF112233)));
    }

    @Test
    public void appliesAndReplacesAlpha() {
        // applyAlpha scales the existing alpha: FF times 0.6 is 0x99 (153), 0x80 times 0.5 is
        // 0x40, and 0 clears it; withAlpha instead replaces it, 0.8 giving 0xCC whatever the old
        // alpha was.
        assertEquals(0x99000000, ColorUtils.applyAlpha(0xFF000000, 0.6f));
        assertEquals(0x40123456, ColorUtils.applyAlpha(0x80123456, 0.5f));
        assertEquals(0x00FFFFFF, ColorUtils.applyAlpha(Color.WHITE, 0));
        assertEquals(0xCCFFFFFF, ColorUtils.withAlpha(0x80FFFFFF, 0.8f));
    }

    @Test
    public void judgesContrastAndLikeness() {
        assertTrue(ColorUtils.hasContrast(Color.BLACK, Color.WHITE));
        assertFalse(ColorUtils.hasContrast(0xFFEDEEF0, Color.WHITE));
        assertTrue(ColorUtils.hasContrast(ColorUtils.ensureContrast(0xFFFFEE58), Color.WHITE));
        assertFalse(ColorUtils.isDistinctFrom(0xFFFDFDFD, Color.WHITE));
        assertTrue(ColorUtils.isDistinctFrom(0xFF3366CC, Color.WHITE));
        // a 20% tint of black on white is a light grey
        assertEquals(0xFFCCCCCC, ColorUtils.tint(Color.BLACK, 0.2f));
    }
}
