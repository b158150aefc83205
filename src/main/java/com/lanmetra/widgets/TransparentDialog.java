/*
 * Shows a full-screen dialog using a transparent theme without window animations. Its window is
 * laid out behind the status and navigation bars, draws the bar backgrounds itself, and has both
 * bars set to the transparent color. When the bottom bar is marked not visible, a theme builder
 * named "bottomBar" is also applied to the window after these steps.
 */
package com.lanmetra.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.core.content.ContextCompat;

import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.ThemeUtils;

public final class TransparentDialog extends Dialog {

    /**
     * Read once in onCreate to decide whether the bottom bar theme builder runs.
     */
    private boolean bottomBarVisible;

    public TransparentDialog(Context context, boolean bottomBarVisible) {
        super(context, R.style.TransparentTheme_NoWindowAnimation);
        this.bottomBarVisible = bottomBarVisible;
    }

    protected void onCreate(Bundle savedInstanceState) {
        Window dialogWindow;
        View decorView;

        int transparentLightColor;

        super.onCreate(savedInstanceState);

        dialogWindow = getWindow();
        // Each window step below checks for a null window separately, so a missing window skips
        // that step without failing.
        if (dialogWindow != null) {
            decorView = dialogWindow.getDecorView();
        } else {
            decorView = null;
        }

        // lay the content out behind the status and navigation bars
        if (decorView != null) {
            decorView.setSystemUiVisibility(1792);
        }

        // let the window draw the system bar backgrounds
        Window window = getWindow();
        if (window != null) {
            window.addFlags(-2147483648);
        }

        Context context = TheChurchApp.getAppContext();
        // The color is resolved through the application context rather than the dialog's themed
        // context.
        transparentLightColor = ContextCompat.getColor(context, R.color.transparent);
        Window w1 = getWindow();
        if (w1 != null) {
            w1.setNavigationBarColor(transparentLightColor);
        }

        w1 = getWindow();

        if (w1 != null) {
            w1.setStatusBarColor(transparentLightColor);
        }

        if (!bottomBarVisible) {
            // The builder gets its name, gravity and this dialog's window before apply is called.
            ThemeUtils.ThemeBuilder builder = new ThemeUtils.ThemeBuilder(this.getContext());
            builder.setName("bottomBar");
            builder.setGravity(80);
            builder.setWindow(this.getWindow());
            builder.apply();
        }

    }
}
