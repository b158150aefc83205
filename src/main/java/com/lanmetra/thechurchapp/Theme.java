/*
 * Holds a mutable global theme name, light by default.
 */
package com.lanmetra.thechurchapp;

import android.view.View;

public class Theme {

    public static String theme = "light";

    public static void applyTextFormattingSelector(View view, String theme) {
    }
}
