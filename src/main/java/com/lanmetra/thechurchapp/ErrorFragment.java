/*
 * Fills an error layout with an optional tinted image, a title, body text and a retry button,
 * coloring each from the current app's theme palette when one exists. populateErrorView is static,
 * so any view with the same child ids can reuse it. onCreateView inflates the error layout and
 * feeds it values from the fragment arguments. When requested, the retry listener restarts the app
 * by its uppercased key in a fresh task.
 */
package com.lanmetra.thechurchapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanmetra.thechurchapp.dataObjects.ColorPalette;
import com.lanmetra.thechurchapp.dataObjects.DisplayOptions;
import com.lanmetra.thechurchapp.handlers.common.HandlerFragment;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.ApplicationInstance;
import com.lanmetra.util.ColorUtils;
import com.lanmetra.util.ViewUtils;
import com.lanmetra.widgets.KitButton;

public class ErrorFragment extends HandlerFragment {

    /**
     * Argument keys read in onCreateView. Absent keys fall back to a default drawable, the default
     * strings and no retry button.
     */
    public final static String KEY_ERROR_BACKGROUND_IMAGE = "errorBackgroundImage";
    public final static String KEY_ERROR_TITLE_ID = "errorTitleId";
    public final static String KEY_ERROR_TEXT_ID = "errorTextId";
    public final static String KEY_ERROR_SHOW_DEFAULT_RETRY_ACTION = "showDefaultRetryAction";

    /**
     * Each piece is applied only when its input is usable. Ids must be positive, so passing 0
     * skips that piece and keeps the layout's default. The button appears only for a non-null
     * listener. A null app instance, null display options or missing palette drops all coloring
     * but keeps the content.
     */
    public static void populateErrorView(View view, int imageResId, int titleId, int textId, View.OnClickListener onClickListener) {

        ApplicationInstance appInstance = ApplicationInstance.getInstanceForTheming();
        DisplayOptions displayOptions = appInstance == null ? null : appInstance.displayOptions;
        ColorPalette errorWarningPalette = displayOptions == null ? null : displayOptions.getPalette("theme");

        if (errorWarningPalette != null) {
            view.setBackgroundColor(errorWarningPalette.getPrimaryColor());
        }
        // The image view may be absent from the layout, and then only the title, text and button
        // are filled.
        ImageView errorBackgroundImage = (ImageView) view.findViewById(R.id.error_background_image);

        if (imageResId > 0 && errorBackgroundImage != null) {
            errorBackgroundImage.setImageResource(imageResId);
            errorBackgroundImage.setVisibility(View.VISIBLE);
            if (errorWarningPalette != null) {
                ViewUtils.setImageTint(errorBackgroundImage, ColorUtils.toColor(errorWarningPalette.primaryAccent));
            }
        }

        if (titleId > 0) {
            // Strings are resolved through the application context, so no fragment or activity
            // context is needed.
            String contextResString = TheChurchApp.getAppContext().getResources().getString(titleId);
            ViewUtils.setChildText(view, R.id.error_title, contextResString, true);
            if (errorWarningPalette != null) {
                ViewUtils.setChildTextColor(view, R.id.error_title, errorWarningPalette.getPrimaryAccentColor());
            }
        }

        if (textId > 0) {
            String contextResString = TheChurchApp.getAppContext().getResources().getString(textId);
            ViewUtils.setChildText(view, R.id.error_text, contextResString, true);
            if (errorWarningPalette != null) {
                ViewUtils.setChildTextColor(view, R.id.error_text, errorWarningPalette.getSecondaryAccentColor());
            }
        }

        if (onClickListener != null) {
            KitButton errorButton = (KitButton) view.findViewById(R.id.error_button);
            errorButton.setVisibility(View.VISIBLE);
            String contextResString = TheChurchApp.getAppContext().getResources().getString(R.string.error_try_again);
            errorButton.setText(contextResString);
            errorButton.setOnClickListener(onClickListener);
            if (errorWarningPalette != null) {
                ViewUtils.setBackgroundTint(errorButton, errorWarningPalette.getBlockColor());
                ViewUtils.setTextColor(errorButton, errorWarningPalette.getPrimaryAccentColor());
            }
        }
    }

    /**
     * Same as the full variant but never shows the retry button.
     */
    public static void populateErrorView(View view, int imageResId, int titleId, int textId) {
        populateErrorView(view, imageResId, titleId, textId, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layoutView = inflater.inflate(R.layout.error, null);

        Bundle b = getArguments();
        // Without arguments the inflated layout is returned unfilled, and the options menu setting
        // is left unchanged.
        if (b != null) {
            int imageResId = b.getInt(KEY_ERROR_BACKGROUND_IMAGE, R.drawable.graphic_lightning);
            int titleId = b.getInt(KEY_ERROR_TITLE_ID, R.string.error_default_title);
            int textId = b.getInt(KEY_ERROR_TEXT_ID, R.string.error_default_text);
            boolean showRetryAction = b.getBoolean(KEY_ERROR_SHOW_DEFAULT_RETRY_ACTION, false);

            View.OnClickListener onClickListener = null;
            if (showRetryAction) {
                onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The key is read at click time, not when the listener is built. For
                        // example, a key "abc" launches "ABC" with NEW_TASK and CLEAR_TASK, which
                        // replaces the current task.
                        String appKey = ApplicationInstance.getCurrentInstance().getAppKey();
                        MainActivity.startApp(appKey.toUpperCase(), getContext(), Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    }
                };
            }

            populateErrorView(layoutView, imageResId, titleId, textId, onClickListener);

            setHasOptionsMenu(b.getBoolean("showOptionsMenu", true));
        }

        return layoutView;
    }
}
