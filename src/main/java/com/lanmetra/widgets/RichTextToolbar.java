package com.lanmetra.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.graphics.drawable.DrawableCompat;

import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.ApplicationInstance;
import com.lanmetra.util.ColorUtils;

/**
 * Creates and manages a row of checkable buttons that form a toolbar.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class RichTextToolbar extends LinearLayout implements View.OnClickListener {

    // White is a marker for "not resolved yet". The first styleButton call replaces it with the
    // app tint, or with black.
    private int tintColor = Color.WHITE;
    private ToolbarClickListener delegate;

    @SuppressWarnings({"UnusedDeclaration"})
    public RichTextToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        delegate = null;
        initButtons();
    }

    private void initButtons() {
        int itemSize = (int) getResources().getDimension(R.dimen.toolbar_item_size);
        int itemSpace = (int) getResources().getDimension(R.dimen.toolbar_item_margin);

        // setup bold button
        CheckableFrameLayout boldLayout = new CheckableFrameLayout(getContext());
        // One params object is shared by all four buttons, so every button has the same size and
        // margins.
        LayoutParams params = new LayoutParams(itemSize, itemSize);
        params.gravity = Gravity.CENTER;
        params.rightMargin = itemSpace;
        params.leftMargin = itemSpace;
        boldLayout.setBackgroundResource(0);
        boldLayout.setId(R.id.button_bold);
        boldLayout.setOnClickListener(this);
        styleButton(boldLayout, R.drawable.button_bold_selector);
        addView(boldLayout, params);


        // italics button
        CheckableFrameLayout italicsLayout = new CheckableFrameLayout(getContext());
        italicsLayout.setLayoutParams(params);
        italicsLayout.setBackgroundResource(0);
        italicsLayout.setId(R.id.button_italic);
        italicsLayout.setOnClickListener(this);
        styleButton(italicsLayout, R.drawable.button_italic_selector);
        addView(italicsLayout, params);


        // Numbered List button
        CheckableFrameLayout numberedListLayout = new CheckableFrameLayout(getContext());
        numberedListLayout.setLayoutParams(params);
        numberedListLayout.setBackgroundResource(0);
        numberedListLayout.setId(R.id.button_numberedlist);
        numberedListLayout.setOnClickListener(this);
        styleButton(numberedListLayout, R.drawable.button_numberedlist_selector);
        addView(numberedListLayout, params);


        // bulleted List button
        CheckableFrameLayout bulletedListLayout = new CheckableFrameLayout(getContext());
        bulletedListLayout.setLayoutParams(params);
        bulletedListLayout.setBackgroundResource(0);
        bulletedListLayout.setId(R.id.button_bulletedlist);
        bulletedListLayout.setOnClickListener(this);
        styleButton(bulletedListLayout, R.drawable.button_bulletedlist_selector);
        addView(bulletedListLayout, params);
    }

    /**
     * Applies the button states and selector to the button background drawable.
     *
     * @param button              The button to style.
     * @param buttonBackgroundRes The resource id of the layer-list for the background.
     */
    private void styleButton(CheckableFrameLayout button, int buttonBackgroundRes) {
        button.setBackgroundResource(buttonBackgroundRes);

        // We set the tint color to the app default tint color OR black
        if (this.tintColor == Color.WHITE) {
            this.tintColor = ApplicationInstance.getRootInstance().getTintColor();
            // Falls back to black when no app tint is set (0) or when the tint would not stand out
            // against white.
            if (this.tintColor == 0 || !ColorUtils.isContrasting(this.tintColor, Color.WHITE)) {
                this.tintColor = Color.BLACK;
            }
        }

        // We create a color state list for the checked and unchecked states
        int[][] states = new int[][]{new int[]{android.R.attr.state_checked}, new int[]{-android.R.attr.state_checked}};
        int[] colors = new int[]{tintColor, Color.BLACK};
        ColorStateList colorStateList = new ColorStateList(states, colors);

        // Wrap the background drawable and apply the color list
        Drawable drawable = DrawableCompat.wrap(button.getBackground());
        DrawableCompat.setTintList(drawable, colorStateList);
        button.setBackground(drawable);
    }

    /**
     * If the view is a CheckableFrameLayout the checked state will be set.
     *
     * @param v        The view to set the checked state on.
     * @param checked  The checked state to set.
     */
    private void setViewChecked(View v, boolean checked) {
        if (!(v instanceof CheckableFrameLayout)) {
            return;
        }
        CheckableFrameLayout view = (CheckableFrameLayout) v;
        view.setChecked(checked);
    }

    /**
     * Finds the view and sets its checked state.
     *
     * @param id       The id of the button to check.
     * @param checked  checked or unchecked
     */
    public void setButtonChecked(int id, boolean checked) {
        // Ids that are not found, or that are not CheckableFrameLayout, are ignored.
        setViewChecked(findViewById(id), checked);
    }

    @Override
    public void onClick(View v) {
        if (delegate != null) {
            // Passes the view id, such as R.id.button_bold, so the delegate can tell the buttons
            // apart.
            delegate.onButtonClicked(v.getId());
        }
    }

    public void setDelegate(ToolbarClickListener delegate) {
        this.delegate = delegate;
    }

    public interface ToolbarClickListener {
        public void onButtonClicked(int itemId);
    }
}
