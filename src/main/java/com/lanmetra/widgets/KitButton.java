/*
 * Builds a rounded, full-width button from the kit_button layout: an inner frame whose drawable
 * carries the color, with a text view inside. commonInit reads the Kit attributes once, picks a
 * ButtonType that fixes the frame height and rounded drawable, then tints that drawable through
 * setBackgroundColor. setBackgroundColor is redirected to the inner frame, so it needs the frame
 * to already have a background drawable.
 */
package com.lanmetra.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.lanmetra.thechurchapp.Styleables;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.ViewUtils;

public final class KitButton extends FrameLayout {

    private View buttonLayout;
    private FrameLayout buttonFrame;
    private TextView buttonText;
    private ButtonType buttonType = ButtonType.HEIGHT_54;

    public KitButton(Context context) {
        super(context);

        commonInit(context, null);
    }

    public KitButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        commonInit(context, attrs);
    }

    public KitButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        commonInit(context, attrs);
    }

    private void commonInit(Context context, @Nullable AttributeSet attrs) {
        // With this view as root, the inflated children are attached to it and the call returns
        // this view itself, so the lookups below search the button's own children.
        View view = LayoutInflater.from(context).inflate(R.layout.kit_button, this);
        buttonLayout = view;
        FrameLayout kit_button_frame = buttonLayout.findViewById(R.id.kit_button_frame);
        buttonFrame = kit_button_frame;
        buttonText = buttonLayout.findViewById(R.id.kit_button_text);

        // Without attributes, as with the code-only constructor, no text, size, height or tint is
        // applied and the layout's own values stay.
        if (attrs != null) {
            int mainColor = Color.WHITE;
            int textColor = Color.BLACK;
            int textSize = context.getResources().getDimensionPixelSize(R.dimen.kit_button_default_text_size);
            String typefaceName = null;
            int buttonTypeIdentifier = 0;
            int drawableRes = -1;

            TypedArray a = context.obtainStyledAttributes(attrs, Styleables.Kit);

            // Kit attribute indices: 0 background color, 1 button type, 2 typeface, 3 title, 4 text color, 5 text size
            mainColor = a.getColor(0, mainColor);
            typefaceName = a.getString(2);
            textColor = a.getColor(4, textColor);
            buttonTypeIdentifier = a.getInteger(1, buttonTypeIdentifier);
            textSize = a.getDimensionPixelSize(5, textSize);

            buttonText.setTextColor(textColor);
            buttonText.setText(a.getString(3));
            // The pixel unit is needed because getDimensionPixelSize already converted to pixels;
            // the default sp unit would scale the value a second time.
            buttonText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            if (typefaceName != null) {
                Typeface tf = Typeface.create(typefaceName, Typeface.NORMAL);
                buttonText.setTypeface(tf);
            }

            // Maps the XML integer onto enum order, so 1 selects HEIGHT_44; negative or too-large
            // values keep the HEIGHT_54 default.
            if (buttonTypeIdentifier >= 0 && buttonTypeIdentifier < ButtonType.values().length) {
                buttonType = ButtonType.values()[buttonTypeIdentifier];
            }

            int buttonHeight = 0;

            // Example: HEIGHT_44 gives a 44 dp frame height converted to pixels and the
            // button_rounded_44 drawable.
            switch (buttonType) {
                case HEIGHT_54: {
                    buttonHeight = (int) ViewUtils.dpToPx(54);
                    drawableRes = R.drawable.button_rounded_54;
                    break;
                }
                case HEIGHT_44: {
                    buttonHeight = (int) ViewUtils.dpToPx(44);
                    drawableRes = R.drawable.button_rounded_44;
                    break;
                }
            }

            ViewGroup.LayoutParams params = buttonFrame.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = buttonHeight;
            buttonFrame.setLayoutParams(params);

            // The rounded drawable must be set before the tint below, because setBackgroundColor
            // tints whatever background the frame currently has.
            if (drawableRes != -1) {
                buttonFrame.setBackground(ContextCompat.getDrawable(context, drawableRes));
            }

            setBackgroundColor(mainColor);

            a.recycle();
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        Drawable backgroundDrawable = buttonFrame.getBackground();
        // mutate gives this button its own drawable state, so the tint does not spread to other
        // buttons loaded from the same resource.
        Drawable backgroundDrawableWrapped = DrawableCompat.wrap(backgroundDrawable).mutate();
        DrawableCompat.setTint(backgroundDrawableWrapped, color);

        buttonFrame.setBackground(backgroundDrawableWrapped);
    }

    /**
     * Puts the resource at the left of the text at its intrinsic size; 0 for the other sides means
     * no drawable there.
     */
    public final void setImage(int drawableRes) {
        buttonText.setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0, 0, 0);
    }

    public final void setText(String text) {
        buttonText.setText(text);
    }

    public enum ButtonType {
        HEIGHT_54,
        HEIGHT_44
    }
}
