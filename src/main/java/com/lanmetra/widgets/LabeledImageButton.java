package com.lanmetra.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageButton;

import com.lanmetra.util.ViewUtils;

/**
 * An ImageButton that writes its content description over its image, so that a button whose image is a
 * placeholder shape still says what it does.
 */
public class LabeledImageButton extends ImageButton {

    private final Paint wordPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float wordSize;

    public LabeledImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        wordPaint.setTextAlign(Paint.Align.CENTER);
        // The stroke width matters only for the black outline pass.
        wordPaint.setStrokeWidth(ViewUtils.dpToPx(2));
        // 11 sp, so the text follows the user's font scale.
        wordSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        CharSequence word = getContentDescription();
        if (word != null) {
            // a word wider than the button is written smaller
            wordPaint.setTextSize(wordSize);
            float width = wordPaint.measureText(word.toString());
            // Leaves 2 px each side. On a 100 px wide button a 120 px word is scaled by 96 / 120 =
            // 0.8.
            if (width > getWidth() - 4) {
                wordPaint.setTextSize(wordSize * (getWidth() - 4) / width);
            }
            // ascent is negative, so this puts the middle of the glyphs on the vertical middle of
            // the button.
            float baseline = getHeight() / 2f - (wordPaint.ascent() + wordPaint.descent()) / 2f;
            // white, outlined in black, so that it reads on any colour
            wordPaint.setStyle(Paint.Style.STROKE);
            wordPaint.setColor(Color.BLACK);
            // Outline first, then the fill over it, so the fill covers the inner half of the
            // stroke.
            canvas.drawText(word.toString(), getWidth() / 2f, baseline, wordPaint);
            wordPaint.setStyle(Paint.Style.FILL);
            wordPaint.setColor(Color.WHITE);
            canvas.drawText(word.toString(), getWidth() / 2f, baseline, wordPaint);
        }
    }
}
