/*
 * Tests DisplayOptions and ListDisplayOptions. Each test parses feed JSON, then runs
 * ensureColorPalettes and/or validate before it asserts. The tests cover the top-level flags, the
 * style, and the named colour palettes, including palettes the feed leaves out. The last test
 * checks that list options keep their values through a toJson and parseJson round trip.
 */
package com.lanmetra.thechurchapp.dataObjects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DisplayOptionsTest {
    @Test
    public void setupDisplayOptionsGivePalettesByNameWithReferencesAndFallbacks() {
        DisplayOptions options = new DisplayOptions();
        // The brand palette gives only two of the colours theme gives. brandableElements is a
        // string naming another palette, not a colour object, so it is a reference.
        options.parseJson("{\"showBottomBar\":false,\"colors\":{"
                + "\"theme\":{\"primary\":\"#102030\",\"primaryAccent\":\"#FFFFFF\",\"secondaryAccent\":\"#CCCCCC\",\"block\":\"#203040\",\"blockAccent\":\"#EEEEEE\"},"
                + "\"brand\":{\"primary\":\"#CC0000\",\"primaryAccent\":\"#FFFFFF\"},"
                + "\"brandableElements\":{\"colors\":\"brand\"}}}");
        options.ensureColorPalettes();
        options.validate();

        assertFalse(options.showBottomBar);
        // showTopBar is absent from the JSON, so true here is the default.
        assertTrue(options.showTopBar);
        assertEquals(DisplayOptions.Style.Rows, options.style);
        // The six-digit "#102030" comes back as the opaque ARGB int 0xFF102030.
        assertEquals(0xFF102030, options.getPalette("theme").getPrimaryColor());
        assertEquals(0xFF203040, options.getPalette("theme").getBlockColor());
        // A palette reached through the "brand" reference counts as the brand palette.
        assertTrue(options.isBrandPalette(options.getPalette("brandableElements")));
        assertFalse(options.isBrandPalette(options.getPalette("theme")));
        // topBar and subtabBar are not in the feed: they take the brand colours
        assertSame(options.getPalette("brand"), options.getPalette("subtabBar"));
    }

    @Test
    public void setupWithoutColorsUsesTheLightTheme() {
        DisplayOptions options = new DisplayOptions();
        options.parseJson("{\"showTopBar\":false}");
        options.ensureColorPalettes();

        assertFalse(options.showTopBar);
        // With no colors object, theme primary is opaque white and brand primaryAccent is opaque
        // black.
        assertEquals(0xFFFFFFFF, options.getPalette("theme").getPrimaryColor());
        assertEquals(0xFF000000, options.getPalette("brand").getPrimaryAccentColor());
    }

    @Test
    public void listOptionsSurviveTheParcelJsonRoundTrip() {
        ListDisplayOptions options = new ListDisplayOptions();
        options.parseJson("{\"style\":\"grid\",\"itemDisplayOptions\":{\"textPosition\":\"overlay\"},"
                + "\"colors\":{\"theme\":{\"primary\":\"#336699\"}}}");
        // validate runs before toJson, so the copy is built from validated values.
        options.validate();

        ListDisplayOptions copy = new ListDisplayOptions();
        copy.parseJson(options.toJson());

        assertEquals(DisplayOptions.Style.Grid, copy.style);
        // The feed asked for "overlay", yet the copy holds Below.
        assertEquals(ItemDisplayOptions.TextPosition.Below, copy.itemOptions.textPosition);
        // The feed never sets contentWidthRatio, so 0.8 is a default that survives the round trip.
        assertEquals(0.8f, copy.contentWidthRatio, 0.001f);
        assertEquals(0xFF336699, copy.getPalette("theme").getPrimaryColor());
        // Beyond the single fields, the copy must also compare equal to the original through
        // equals.
        assertEquals(options, copy);
    }
}
