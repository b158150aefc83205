package com.lanmetra.util;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.Log;

import java.util.Locale;

/**
 * Colour helpers on colour ints and on the hex strings of the colour palettes
 * ("#RRGGBB" or "#AARRGGBB"). Unset or malformed colours are transparent (0).
 */
public class ColorUtils
{
    private static final String TAG = "ColorUtils";

    /** Contrast ratio (WCAG) from which two colours can stand on each other, as for large text and icons. */
    private static final double MIN_CONTRAST_RATIO = 3.0;

    /** Distance in RGB space below which two colours look alike. */
    private static final double SIMILAR_COLOR_DISTANCE = 40.0;

    /** Step by which ensureContrast darkens a colour. */
    private static final float DARKEN_STEP = 0.1f;

    // ======= Parsing

    /**
     * Parses "#RRGGBB" or "#AARRGGBB" (the '#' may be missing).
     *
     * @return the colour, or 0 (transparent) for a missing or malformed value
     */
    public static int parseColor(String hex)
    {
        if (hex == null) {
            return Color.TRANSPARENT;
        }
        String value = hex.trim();
        if (value.length() == 0) {
            return Color.TRANSPARENT;
        }
        if (value.charAt(0) != '#') {
            value = "#" + value;
        }
        try {
            return Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "Not a colour: " + hex);
            return Color.TRANSPARENT;
        }
    }

    /** The colour of a palette entry. */
    public static int getColor(String paletteColor)
    {
        return parseColor(paletteColor);
    }

    /** The colour of a palette entry. */
    public static int resolve(String paletteColor)
    {
        return parseColor(paletteColor);
    }

    /** The colour of a palette entry. */
    public static int toColorInt(String paletteColor)
    {
        return parseColor(paletteColor);
    }

    /** The colour of a palette entry. */
    public static int toColor(String paletteColor)
    {
        return parseColor(paletteColor);
    }

    /** The colour of a palette entry. */
    public static int colorFromPalette(String paletteColor)
    {
        return parseColor(paletteColor);
    }

    /**
     * The colour of a palette entry without its transparency.
     */
    public static int toOpaque(String paletteColor)
    {
        return parseColor(paletteColor) | 0xFF000000;
    }

    /**
     * @return "#AARRGGBB".
     */
    public static String toHexColor(int color)
    {
        return String.format(Locale.US, "#%08X", color);
    }

    public static ColorStateList createTintList(int color)
    {
        return ColorStateList.valueOf(color);
    }

    // ======= Alpha and mixing

    /**
     * The colour with its alpha replaced (0 transparent, 1 opaque).
     */
    public static int withAlpha(int color, float alpha)
    {
        return (color & 0x00FFFFFF) | (clamp(Math.round(alpha * 255)) << 24);
    }

    /**
     * The colour made more transparent: its alpha multiplied by the given one (0..1).
     */
    public static int applyAlpha(int color, float alpha)
    {
        return (color & 0x00FFFFFF) | (clamp(Math.round(Color.alpha(color) * alpha)) << 24);
    }

    /**
     * The colour made more transparent: its alpha multiplied by alpha / 255.
     */
    public static int applyAlpha(int color, int alpha)
    {
        return applyAlpha(color, clamp(alpha) / 255f);
    }

    /**
     * A tint of the colour: the given amount of it (0..1) on white.
     */
    public static int tint(int color, float amount)
    {
        return blend(color, Color.WHITE, amount);
    }

    // ======= Contrast

    /**
     * @return true when the two colours have enough contrast for one to be seen on the other.
     */
    public static boolean hasContrast(int color, int otherColor)
    {
        return contrastRatio(color, otherColor) >= MIN_CONTRAST_RATIO;
    }

    /**
     * @return true when the two colours have enough contrast for one to be seen on the other.
     */
    public static boolean isContrasting(int color, int otherColor)
    {
        return hasContrast(color, otherColor);
    }

    /**
     * @return true when the two colours look alike (their alpha not counted).
     */
    public static boolean isSimilarColor(int color, int otherColor)
    {
        int dr = Color.red(color) - Color.red(otherColor);
        int dg = Color.green(color) - Color.green(otherColor);
        int db = Color.blue(color) - Color.blue(otherColor);
        return Math.sqrt(dr * dr + dg * dg + db * db) < SIMILAR_COLOR_DISTANCE;
    }

    /**
     * @return true when the two colours can be told apart.
     */
    public static boolean isDistinctFrom(int color, int otherColor)
    {
        return !isSimilarColor(color, otherColor);
    }

    /**
     * The colour, darkened as far as needed to stand out on white.
     */
    public static int ensureContrast(int color)
    {
        int result = color;
        for (float darken = DARKEN_STEP; !hasContrast(result, Color.WHITE) && darken <= 1f; darken += DARKEN_STEP) {
            result = blend(color, Color.BLACK, 1f - darken);
        }
        return result;
    }

    // ======= Internal Helpers

    /** The WCAG contrast ratio of the two colours, 1 to 21. */
    private static double contrastRatio(int color, int otherColor)
    {
        double l1 = androidx.core.graphics.ColorUtils.calculateLuminance(color | 0xFF000000);
        double l2 = androidx.core.graphics.ColorUtils.calculateLuminance(otherColor | 0xFF000000);
        return (Math.max(l1, l2) + 0.05) / (Math.min(l1, l2) + 0.05);
    }

    /** amount of the colour (0..1) mixed with the rest of the other colour; keeps the colour's alpha. */
    private static int blend(int color, int otherColor, float amount)
    {
        float rest = 1f - amount;
        int r = Math.round(Color.red(color) * amount + Color.red(otherColor) * rest);
        int g = Math.round(Color.green(color) * amount + Color.green(otherColor) * rest);
        int b = Math.round(Color.blue(color) * amount + Color.blue(otherColor) * rest);
        return Color.argb(Color.alpha(color), clamp(r), clamp(g), clamp(b));
    }

    private static int clamp(int value)
    {
        return Math.max(0, Math.min(255, value));
    }
}
