/*
 * Renders text in a font loaded from an asset path given as a layout attribute. Loaded typefaces
 * are kept in a static table keyed by path and shared by every instance. It can also fade the text
 * out toward the right or bottom edge with a gradient shader when the text overflows.
 * readAttributes stores the font path and fade mode at construction. applyTypeface then applies
 * the font, on construction or on the first non-empty text change, and clears the path.
 */
package com.lanmetra.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lanmetra.thechurchapp.Styleables;
import com.lanmetra.util.ColorUtils;

import java.util.Hashtable;

/**
 * TextView that renders using a custom font.<br>
 * Fonts are cached to avoid allocating new typefaces unnecessarily.
 */
public class TypefaceTextView extends TextView {
	public static enum FadingEdge {
		NONE, HORIZONTAL, VERTICAL
	}

	private static Hashtable<String, Typeface> sTypefaceCache = new Hashtable<String, Typeface>(3);
	private String mFontPath = null;
	private FadingEdge mFadingEdge = FadingEdge.NONE;

	public TypefaceTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs, 0);
	}

	private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
		// In the layout editor no attributes are read, so neither font nor fade is applied.
		if (this.isInEditMode()) {
            return;
        }

		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, Styleables.TypefaceTextView, defStyle, 0);
			mFontPath = a.getString(0);

            // apply the typeface immediately if the text has already been set
            if (this.getText() != null) {
                applyTypeface();
            }

			String edgeType = a.getString(1);
			if (edgeType != null) {
				try {
					// Matching ignores case and surrounding spaces, e.g. " vertical " gives
					// VERTICAL; unknown values leave the fade at NONE.
					mFadingEdge = FadingEdge.valueOf(edgeType.trim().toUpperCase());
				} catch (Exception e) {
				}
			}

			a.recycle();
		}

	}

	private void applyTypeface() {
	    if (mFontPath != null) {
            Typeface typeface = sTypefaceCache.get(mFontPath);
            if (typeface == null) {
                typeface = Typeface.createFromAsset(this.getContext().getAssets(), mFontPath);
                sTypefaceCache.put(mFontPath, typeface);
            }

            // use the typeface to render the text
            this.setTypeface(typeface);

            // Clearing the path makes later text changes skip the cache lookup and setTypeface.
            mFontPath = null;
        }
    }

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (this.mFadingEdge != FadingEdge.NONE && changed) {
			Shader shader = null;
			int textColor = this.getCurrentTextColor();
			int width = this.getMeasuredWidth();
			int height = this.getMeasuredHeight();
			if (this.mFadingEdge == FadingEdge.HORIZONTAL) {
				// The horizontal fade applies only when the first line is wider than the view.
				if (this.getLayout().getLineWidth(0) > width) {
					int[] gradientColors = { textColor, textColor, ColorUtils.withAlpha(textColor, 0f) };
					// The fade starts one view-height from the right edge, e.g. width 400 and
					// height 40 give a stop of 0.9, so the last 40 px fade.
					float[] gradientStops = { 0, (width - height) / (float) width, 1 };
					shader = new LinearGradient(0, 0, width, 0, gradientColors, gradientStops, Shader.TileMode.CLAMP);
				}
			} else if (this.mFadingEdge == FadingEdge.VERTICAL) {
				int paddingY = getPaddingTop() + getPaddingBottom();
				// Integer division counts whole lines, e.g. height 100, padding 10 and line height
				// 20 give 4 visible lines.
				int visibleLines = (height - paddingY) / this.getLineHeight();
				if (this.getLineCount() > visibleLines) {
					int[] gradientColors = { textColor, textColor, ColorUtils.withAlpha(textColor, 0f) };
					float[] gradientStops = { 0, .88f, 1 };
					shader = new LinearGradient(0, 0, 0, height, gradientColors, gradientStops, Shader.TileMode.CLAMP);
				}
			}

			// A null shader removes an earlier fade once the text fits again.
			this.getPaint().setShader(shader);
		}
	}

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // Only changes that leave text behind load the font, so clearing the text does not.
        if (lengthAfter > 0) {
            applyTypeface();
        }
    }

    public void setFadingEdge(FadingEdge edgeType) {
		// The new mode takes effect only in a later layout pass whose bounds changed.
		this.mFadingEdge = edgeType;
	}
}
