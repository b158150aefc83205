// Stand-in for androidx.databinding.adapters.Converters (databinding-adapters, not served): turns a color int bound
// to a Drawable attribute into a ColorDrawable.
package androidx.databinding.adapters;

import android.graphics.drawable.ColorDrawable;

public class Converters {
    public static ColorDrawable convertColorToDrawable(int color) {
        return new ColorDrawable(color);
    }
}
