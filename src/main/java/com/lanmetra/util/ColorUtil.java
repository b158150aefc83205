package com.lanmetra.util;

import android.graphics.Color;

import java.util.HashMap;

/**
 * Used for performing various operations relating to color.
 */
public abstract class ColorUtil {
    /**
     * Get an RGB color using whole numbers. Each component is between 0.0 and 1.0.
     *
     * @param red Red component of color.
     * @param green Green component of color.
     * @param blue Blue component of color.
     * @return RGB color using whole numbers.
     */
    public static int rgb(double red, double green, double blue) {
        // Rounds to the nearest integer, so 0.5 gives 128 because 127.5 rounds up.
        int r   = (int) Math.round(red*255);
        int g   = (int) Math.round(green*255);
        int b   = (int) Math.round(blue*255);

        return Color.rgb(r, g, b);
    }

    /**
     * Returns whether an RGB color is dark.
     *
     * @param hex The RGB color in hex. String can start with pound sign.
     * @return True, if the given color is too dark to display text in.
     */
    public static boolean isDark(String hex) {
        if (hex.startsWith("#")) {
            hex = hex.substring(1);
        }

        HashMap<String, Integer> color = ColorUtil.getRGB(hex);

        // Calculate the perceptive luminance (aka luma) - human eye favors green color...
        double luminance = ColorUtil.getLuminance(color.get("red"), color.get("green"), color.get("blue"));

        // A value of 130 or below counts as dark. Pure green (0,255,0) gives about 182 and is
        // light, while pure red gives about 54 and is dark.
        return !(luminance > 130);
    }

    /**
     * Gets a color that is ~30 points different (either lighter or darker) from the given color.
     *
     * @param hex The RGB color in hex to change by a slight shade.
     * @return RGB hex value that is 30 points different from given color
     */
    public static String getSlightShadeChange(String hex) {
        if (hex.startsWith("#")) {
            hex = hex.substring(1);
        }

        HashMap<String, Integer> color   = ColorUtil.getRGB(hex);

        // Shift each component of color either darker or lighter
        if (ColorUtil.isDark(hex)) {
            // Clamping keeps each component within 0-255, so the output stays two hex digits per
            // component.
            color.put("red", Math.min(255, color.get("red") + 30));
            color.put("green", Math.min(255, color.get("green") + 30));
            color.put("blue", Math.min(255, color.get("blue") + 30));
        } else {
            color.put("red", Math.max(0, color.get("red") - 30));
            color.put("green", Math.max(0, color.get("green") - 30));
            color.put("blue", Math.max(0, color.get("blue") - 30));
        }

        return ColorUtil.getHex(color);
    }

    /**
     * Get red, green, and blue components of a color.
     *
     * @param hex RGB color in hexadecimal format.
     * @return HashMap with keys for red, green, and blue components of the hex.
     */
    public static HashMap<String, Integer> getRGB(String hex) {
        HashMap<String, Integer> color   = new HashMap<String, Integer>();

        // Needs at least six hex digits with no '#'. Shorter input throws
        // StringIndexOutOfBoundsException, and non-hex characters throw NumberFormatException.
        // Characters after the sixth are ignored.
        color.put("red",    Integer.parseInt(hex.substring(0, 2), 16));
        color.put("green",  Integer.parseInt(hex.substring(2, 4), 16));
        color.put("blue",   Integer.parseInt(hex.substring(4, 6), 16));

        return color;
    }

    /**
     * Get the hex equivalent of a color.
     *
     * @param color HashMap with keys for red, green, and blue components of the hex.
     * @return Hex RGB value
     */
    public static String getHex(HashMap<String, Integer> color) {
        // The result is lowercase and has no '#' prefix.
        String hex   = "";

        hex += String.format("%02x", color.get("red"));
        hex += String.format("%02x", color.get("green"));
        hex += String.format("%02x", color.get("blue"));

        return hex;
    }

    /**
     * Get the luminance of an RGB color.
     *
     * @param red RBG component red.
     * @param green RBG component green.
     * @param blue RBG component blue.
     * @return an intensity value of the RGB color from 0-255.
     */
    public static double getLuminance(int red, int green, int blue) {
        // The weights sum to 1.0, so inputs in 0-255 give a result in 0-255.
        return (0.2126 * red) + (0.7152 * green) + (0.0722 * blue);
    }
}
