/*
 * Holds a palette's five colour strings and turns each into an int on demand through toColor. The
 * stored strings stay exactly as read and are parsed again on every getter call. Equality and
 * hashing compare the raw strings, so "#FFFFFF" and "#ffffff" count as different palettes even
 * though both give the same colour.
 */
package com.lanmetra.thechurchapp.dataObjects;

import android.graphics.Color;

import com.google.gson.annotations.Expose;

import java.util.Objects;

/**
 * A named set of colours from the display options: hex strings as the feed gives them
 * ("#RRGGBB" or "#AARRGGBB"), with int getters for views and bindings.
 */
public class ColorPalette {
    /**
     * Only fields marked with Expose are read and written when Gson is set to honour that
     * annotation.
     */
    @Expose
    public String primary;

    @Expose
    public String primaryAccent;

    @Expose
    public String secondaryAccent;

    @Expose
    public String block;

    @Expose
    public String blockAccent;

    public ColorPalette() {
    }

    public ColorPalette(String primary, String primaryAccent, String secondaryAccent, String block, String blockAccent) {
        this.primary = primary;
        this.primaryAccent = primaryAccent;
        this.secondaryAccent = secondaryAccent;
        this.block = block;
        this.blockAccent = blockAccent;
    }

    public int getPrimaryColor() {
        return toColor(primary);
    }

    public int getPrimaryAccentColor() {
        return toColor(primaryAccent);
    }

    public int getSecondaryAccentColor() {
        return toColor(secondaryAccent);
    }

    public int getBlockColor() {
        return toColor(block);
    }

    public int getBlockAccentColor() {
        return toColor(blockAccent);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) { return true; }

        if ((o instanceof ColorPalette) == false) { return false; }

        ColorPalette item = (ColorPalette) o;

        return (Objects.equals(primary, item.primary) &&
                Objects.equals(primaryAccent, item.primaryAccent) &&
                Objects.equals(secondaryAccent, item.secondaryAccent) &&
                Objects.equals(block, item.block) &&
                Objects.equals(blockAccent, item.blockAccent));
    }

    @Override
    public int hashCode() {
        return Objects.hash(primary, primaryAccent, secondaryAccent, block, blockAccent);
    }

    /**
     * Parses a palette colour; a missing or malformed value is transparent.
     */
    private static int toColor(String hex) {
        if (hex == null) {
            return Color.TRANSPARENT;
        }
        try {
            // Trimming lets " #336699 " parse. Color.parseColor throws IllegalArgumentException
            // for text such as "blue-ish" or "#12345", which then becomes TRANSPARENT, the same
            // result as a null value.
            return Color.parseColor(hex.trim());
        } catch (IllegalArgumentException e) {
            return Color.TRANSPARENT;
        }
    }
}
