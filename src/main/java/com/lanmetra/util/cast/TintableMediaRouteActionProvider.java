/*
 * Media route action provider whose button shows the cast icon tinted with foregroundColor. Each
 * time a button is created or fetched, applyColor reads a drawable from the MediaRouteButton style
 * of the media router theme, tints a mutated copy and sets it as the button's remote indicator. A
 * color set later therefore takes effect on the next fetch.
 */
package com.lanmetra.util.cast;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.mediarouter.app.MediaRouteActionProvider;
import androidx.mediarouter.app.MediaRouteButton;

import com.lanmetra.thechurchapp.ligonier.R;

public final class TintableMediaRouteActionProvider extends MediaRouteActionProvider
{
    /**
     * Opaque white until setForegroundColor changes it.
     */
    private int foregroundColor = 0xFFFFFFFF;
    
    public TintableMediaRouteActionProvider(Context context)
    {
        super(context);
    }
    
    public final void applyColor(MediaRouteButton button)
    {
        if (button == null) {
            return;
        }
        ContextThemeWrapper castContext = new ContextThemeWrapper(this.getContext(),
                R.style.Theme_MediaRouter);
        TypedArray a = castContext.obtainStyledAttributes((AttributeSet)null,
                androidx.mediarouter.R.styleable.MediaRouteButton, R.attr.mediaRouteButtonStyle, 0);
        final Drawable drawable = a.getDrawable(2);
        // The array is recycled as soon as the drawable is read, as TypedArray requires.
        a.recycle();
        if (drawable != null) {
            // Mutating first keeps the tint from spreading to other users of the same drawable.
            Drawable mutatedDrawable = drawable.mutate();
            DrawableCompat.setTint(mutatedDrawable, this.foregroundColor);
            button.setRemoteIndicatorDrawable(mutatedDrawable);
        }
    }
    
    public final int getForegroundColor()
    {
        return this.foregroundColor;
    }
    
    @Override
    public MediaRouteButton getMediaRouteButton()
    {
        final MediaRouteButton button = super.getMediaRouteButton();
        this.applyColor(button);
        return button;
    }
    
    @Override
    public MediaRouteButton onCreateMediaRouteButton()
    {
        final MediaRouteButton button = super.onCreateMediaRouteButton();
        this.applyColor(button);
        return button;
    }
    
    public final void setForegroundColor(int foregroundColor)
    {
        this.foregroundColor = foregroundColor;
    }
}
