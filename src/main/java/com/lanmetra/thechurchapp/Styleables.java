package com.lanmetra.thechurchapp;

import com.lanmetra.thechurchapp.ligonier.R;

/**
 * Attribute sets read by the custom views of com.lanmetra.widgets (declared in res/values/attrs.xml).
 * The views read the values by index, in the order of the attributes in each set.
 */
public final class Styleables {

    /** [0] assetFont (font path under assets), [1] fadingEdgeStyle (none, horizontal, vertical). */
    public static final int[] TypefaceTextView = R.styleable.TypefaceTextView;

    /** [0] ci_animator, [1] ci_animator_reverse, [2] ci_drawable, [3] ci_drawable_unselected, [4] ci_height, [5] ci_margin, [6] ci_width. */
    public static final int[] DotIndicator = R.styleable.DotIndicator;

    /** [0] fitBottom, [1] fitLeft, [2] fitRight, [3] fitTop, [4] padChildBottom, [5] padChildLeft, [6] padChildRight, [7] padChildTop. */
    public static final int[] WindowInsetFitterView = R.styleable.WindowInsetFitterView;

    /** [0] kitBackgroundColor, [1] kitButtonType (0 = 54dp, 1 = 44dp), [2] kitFont, [3] kitTitle, [4] kitTitleColor, [5] kitTitleSize. */
    public static final int[] Kit = R.styleable.Kit;

    private Styleables() {
    }
}
