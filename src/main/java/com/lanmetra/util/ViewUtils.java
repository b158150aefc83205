package com.lanmetra.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.CompoundButtonCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.core.widget.TextViewCompat;
import androidx.databinding.ViewDataBinding;

import com.lanmetra.thechurchapp.ligonier.R;

/**
 * View helpers: visibility (plain and faded), text and colours of child views, tints, inflation and sizes.
 * Every helper accepts a null view and then does nothing. The older, smaller helper is {@link ViewUtil}.
 */
public class ViewUtils
{
    private static final String TAG = "ViewUtils";

    // ======= Inflation

    public static View inflate(int layoutId, ViewGroup root, Context context)
    {
        return ViewUtil.inflate(layoutId, root, context);
    }

    public static View inflateLayout(int layoutId, ViewGroup root, Context context)
    {
        return inflate(layoutId, root, context);
    }

    public static View inflateView(int layoutId, ViewGroup root, Context context)
    {
        return inflate(layoutId, root, context);
    }

    /**
     * Inflates the layout of a custom view in the layout editor, where its data binding does not run.
     */
    public static View previewLayout(int layoutId, ViewGroup root, Context context)
    {
        return inflate(layoutId, root, context);
    }

    public static View inflatePreview(int layoutId, ViewGroup root, Context context)
    {
        return previewLayout(layoutId, root, context);
    }

    // ======= Sizes

    public static int dpToPx(double dp)
    {
        return ViewUtil.pixelsFromDIP(dp);
    }

    /**
     * A dimension resource as a text size for {@link TextView#setTextSize(float)} (scaled pixels).
     */
    public static float getDimension(Context context, int dimenId)
    {
        return ViewUtil.getDimensionInSP(context, dimenId);
    }

    /**
     * Gives the root of the binding left and right margins of the given share of the screen width; the
     * resource is a float dimension in percent.
     */
    public static void applyMarginPercent(ViewDataBinding binding, int percentDimenId)
    {
        View root = binding != null ? binding.getRoot() : null;
        if (root == null || !(root.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        float percent = AppUtil.getResourceFloat(percentDimenId);
        int margin = Math.round(DeviceUtil.getScreenWidth() * percent / 100f);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) root.getLayoutParams();
        params.leftMargin = margin;
        params.rightMargin = margin;
        root.setLayoutParams(params);
    }

    // ======= Visibility

    /**
     * VISIBLE or GONE.
     */
    public static void setVisible(View view, boolean visible)
    {
        ViewUtil.showConditionally(view, visible);
    }

    /**
     * Fades the view in or out.
     */
    public static void setVisible(View view, boolean visible, Context context)
    {
        animateVisibility(view, visible, context);
    }

    public static void setVisibleIf(View view, boolean visible)
    {
        setVisible(view, visible);
    }

    /**
     * Shows the view, or gives it the hidden visibility (GONE or INVISIBLE), faded when animated.
     */
    public static void setVisibility(View view, boolean visible, int hiddenVisibility, boolean animated)
    {
        if (view == null) {
            return;
        }
        if (animated) {
            animateVisibility(view, visible, hiddenVisibility, view.getContext());
        } else {
            view.setVisibility(visible ? View.VISIBLE : hiddenVisibility);
        }
    }

    public static void setViewVisibility(View view, boolean visible, int hiddenVisibility, boolean animated)
    {
        setVisibility(view, visible, hiddenVisibility, animated);
    }

    public static void setVisibilityAnimated(View view, boolean visible, int hiddenVisibility, boolean animated)
    {
        setVisibility(view, visible, hiddenVisibility, animated);
    }

    /**
     * Fades the view in (VISIBLE) or out (GONE).
     */
    public static void animateVisibility(View view, boolean visible, Context context)
    {
        animateVisibility(view, visible, View.GONE, context);
    }

    public static void setVisibleAnimated(View view, boolean visible, Context context)
    {
        animateVisibility(view, visible, context);
    }

    public static void showView(View view, boolean visible, Context context)
    {
        animateVisibility(view, visible, context);
    }

    public static void setSpinnerVisible(View view, boolean visible, Context context)
    {
        animateVisibility(view, visible, context);
    }

    /**
     * Enables the view and fades it in, or disables it and fades it out (keeping its place).
     */
    public static void setEnabledAnimated(View view, boolean enabled, Context context)
    {
        if (view == null) {
            return;
        }
        view.setEnabled(enabled);
        animateVisibility(view, enabled, View.INVISIBLE, context);
    }

    /**
     * Hides the child view of the given id (GONE).
     */
    public static void hideView(View parent, int id)
    {
        setVisible(findView(parent, id), false);
    }

    /**
     * Lets the view and everything in it take touches, or not.
     */
    public static void setTouchable(View view, boolean touchable)
    {
        if (view == null) {
            return;
        }
        view.setEnabled(touchable);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setTouchable(group.getChildAt(i), touchable);
            }
        }
    }

    public static void setAlpha(View view, float alpha)
    {
        if (view != null) {
            view.setAlpha(alpha);
        }
    }

    // ======= Text

    /**
     * Sets the text of the child text view of the given id.
     *
     * @param hideIfEmpty when true, the view is shown only when there is text (GONE otherwise)
     */
    public static void setText(View parent, int id, String text, boolean hideIfEmpty)
    {
        setText(findView(parent, id), text, hideIfEmpty);
    }

    /**
     * Sets the text of the text view.
     *
     * @param hideIfEmpty when true, the view is shown only when there is text (GONE otherwise)
     */
    public static void setText(View view, String text, boolean hideIfEmpty)
    {
        if (!(view instanceof TextView)) {
            return;
        }
        ((TextView) view).setText(text);
        if (hideIfEmpty) {
            setVisible(view, StringUtils.isNotEmpty(text));
        }
    }

    public static void setChildText(View parent, int id, String text, boolean hideIfEmpty)
    {
        setText(parent, id, text, hideIfEmpty);
    }

    public static void setTextViewText(View parent, int id, String text, boolean hideIfEmpty)
    {
        setText(parent, id, text, hideIfEmpty);
    }

    public static void setTextById(View parent, int id, String text, boolean hideIfEmpty)
    {
        setText(parent, id, text, hideIfEmpty);
    }

    /**
     * Sets the text and hides the view (GONE, or INVISIBLE when gone is false) when there is none.
     */
    public static void setTextOrHide(View view, String text, boolean gone)
    {
        if (!(view instanceof TextView)) {
            return;
        }
        ((TextView) view).setText(text);
        view.setVisibility(StringUtils.isNotEmpty(text) ? View.VISIBLE : (gone ? View.GONE : View.INVISIBLE));
    }

    public static void setTextOrHide(View parent, int id, String text, boolean gone)
    {
        setTextOrHide(findView(parent, id), text, gone);
    }

    /**
     * Sets HTML as the styled text of the child text view of the given id.
     */
    public static void setHtmlText(View parent, int id, String html, boolean hideIfEmpty)
    {
        View view = findView(parent, id);
        if (!(view instanceof TextView)) {
            return;
        }
        CharSequence text = null;
        if (html != null) {
            text = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
                    : Html.fromHtml(html);
        }
        ((TextView) view).setText(text);
        if (hideIfEmpty) {
            setVisible(view, StringUtils.isNotEmpty(html));
        }
    }

    /**
     * Sets the text of the child text view of the given id, on as many lines as it needs.
     */
    public static void setMultilineText(View parent, int id, String text, boolean hideIfEmpty)
    {
        View view = findView(parent, id);
        if (view instanceof TextView) {
            ((TextView) view).setSingleLine(false);
            ((TextView) view).setMaxLines(Integer.MAX_VALUE);
        }
        setText(view, text, hideIfEmpty);
    }

    public static void setTextSize(View parent, int id, float size)
    {
        View view = findView(parent, id);
        if (view instanceof TextView) {
            ((TextView) view).setTextSize(size);
        }
    }

    /**
     * Applies a text appearance style to a text view.
     */
    public static void applyStyle(View view, int styleId)
    {
        if (view instanceof TextView) {
            TextViewCompat.setTextAppearance((TextView) view, styleId);
        }
    }

    /**
     * Lays out a detail item that has a title only: the subtitle goes away and the title takes as many
     * lines as it needs.
     */
    public static void applyTitleOnlyStyle(View parent, int titleId)
    {
        View title = findView(parent, titleId);
        if (title instanceof TextView) {
            ((TextView) title).setSingleLine(false);
            ((TextView) title).setMaxLines(Integer.MAX_VALUE);
        }
        hideView(parent, R.id.subtitle);
    }

    // ======= Colours

    /**
     * Colours the text of the view: a text view's own, or every text view in a group.
     */
    public static void setTextColor(View view, int color)
    {
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setTextColor(group.getChildAt(i), color);
            }
        }
    }

    public static void setTextColor(View view, String paletteColor)
    {
        setTextColor(view, ColorUtils.parseColor(paletteColor));
    }

    public static void setTextColor(View parent, int id, int color)
    {
        setTextColor(findView(parent, id), color);
    }

    public static void setTextColor(View parent, int id, String paletteColor)
    {
        setTextColor(parent, id, ColorUtils.parseColor(paletteColor));
    }

    public static void setTextColorById(View parent, int id, String paletteColor)
    {
        setTextColor(parent, id, paletteColor);
    }

    public static void setChildTextColor(View parent, int id, int color)
    {
        setTextColor(parent, id, color);
    }

    public static void applyAccent(TextView view, String paletteColor)
    {
        setTextColor(view, paletteColor);
    }

    public static void setAccentColor(TextView view, String paletteColor)
    {
        setTextColor(view, paletteColor);
    }

    public static void setBackgroundColor(View view, int color)
    {
        if (view != null) {
            view.setBackgroundColor(color);
        }
    }

    /**
     * Tints the view's background drawable (keeping its shape); a view without one gets the colour as
     * background.
     */
    public static void setBackgroundTint(View view, int color)
    {
        if (view == null) {
            return;
        }
        Drawable background = view.getBackground();
        if (background == null) {
            view.setBackgroundColor(color);
            return;
        }
        Drawable tinted = DrawableCompat.wrap(background).mutate();
        DrawableCompat.setTint(tinted, color);
        ViewCompat.setBackground(view, tinted);
    }

    /**
     * Tints an image view's image, or the background of any other view (or of an image view without image).
     */
    public static void setTint(View view, int color)
    {
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            setImageTint((ImageView) view, color);
        } else {
            setBackgroundTint(view, color);
        }
    }

    public static void setTint(View view, String paletteColor)
    {
        setTint(view, ColorUtils.parseColor(paletteColor));
    }

    public static void tintImage(ImageView view, int color)
    {
        setTint(view, color);
    }

    public static void tintView(View view, int color)
    {
        setTint(view, color);
    }

    public static void setImageTint(ImageView view, int color)
    {
        if (view != null) {
            ImageViewCompat.setImageTintList(view, ColorStateList.valueOf(color));
            ImageViewCompat.setImageTintMode(view, PorterDuff.Mode.SRC_IN);
        }
    }

    public static void setButtonTextColor(TextView button, String paletteColor)
    {
        setTextColor(button, paletteColor);
    }

    public static void setButtonBackground(View button, String paletteColor)
    {
        setBackgroundTint(button, ColorUtils.parseColor(paletteColor));
    }

    /**
     * Colours a button's text and its icons.
     */
    public static void setButtonForegroundColor(TextView button, int color)
    {
        if (button == null) {
            return;
        }
        button.setTextColor(color);
        TextViewCompat.setCompoundDrawableTintList(button, ColorStateList.valueOf(color));
    }

    /**
     * Lets the button take clicks and focus, or not.
     */
    public static void setButtonClickable(View button, boolean clickable)
    {
        if (button != null) {
            button.setEnabled(clickable);
            button.setFocusable(clickable);
        }
    }

    public static void setButtonTint(CompoundButton button, ColorStateList tint)
    {
        if (button != null) {
            CompoundButtonCompat.setButtonTintList(button, tint);
        }
    }

    /**
     * Tints a progress bar (spinner or bar) in a palette colour.
     */
    public static void setProgressTint(View view, String paletteColor)
    {
        if (view instanceof ProgressBar) {
            ColorStateList tint = ColorStateList.valueOf(ColorUtils.parseColor(paletteColor));
            ((ProgressBar) view).setIndeterminateTintList(tint);
            ((ProgressBar) view).setProgressTintList(tint);
        }
    }

    public static void setProgressColor(SeekBar seekBar, int color)
    {
        if (seekBar != null) {
            seekBar.setProgressTintList(ColorStateList.valueOf(color));
        }
    }

    public static void setThumbColor(SeekBar seekBar, int color)
    {
        if (seekBar != null) {
            seekBar.setThumbTintList(ColorStateList.valueOf(color));
        }
    }

    public static void setSeekBarColor(SeekBar seekBar, int color)
    {
        setProgressColor(seekBar, color);
        setThumbColor(seekBar, color);
    }

    // ======= Release

    /**
     * Lets go of the drawables and children of a view that is no longer shown.
     */
    public static void releaseView(View view)
    {
        ViewUtil.unbindDrawables(view);
    }

    public static void recycleView(View view)
    {
        releaseView(view);
    }

    // ======= Internal Helpers

    private static View findView(View parent, int id)
    {
        return parent != null ? parent.findViewById(id) : null;
    }

    /**
     * Fades the view in (VISIBLE) or out (to the hidden visibility); nothing happens when it is already so.
     */
    private static void animateVisibility(View view, boolean visible, int hiddenVisibility, Context context)
    {
        if (view == null) {
            return;
        }
        int visibility = visible ? View.VISIBLE : hiddenVisibility;
        if (view.getVisibility() == visibility) {
            return;
        }
        if (context != null) {
            Animation animation = AnimationUtils.loadAnimation(context, visible ? android.R.anim.fade_in : android.R.anim.fade_out);
            view.startAnimation(animation);
        }
        view.setVisibility(visibility);
    }
}
