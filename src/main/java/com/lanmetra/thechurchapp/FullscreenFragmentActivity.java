/*
 * Runs the fragment host in a fullscreen-capable window. The decor view is told to lay out under
 * the status bar before the base onCreate inflates the fullscreen layout. adjustContentLayout pins
 * the fragment container either to the parent's top or below the toolbar, depending on the
 * navigation handler's top-bar style. setChromeVisible combines action bar visibility with the
 * window fullscreen flags and the navigation-bar hide flag.
 */
package com.lanmetra.thechurchapp;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lanmetra.thechurchapp.handlers.common.HeaderStyle;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.ligonier.R;

public class FullscreenFragmentActivity extends FragmentHostActivity {

    @SuppressLint("InflateParams")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Lets the layout extend under the status bar
        final Window window = getWindow();
        View decorView = window.getDecorView();

        // The flags are OR-ed onto the existing visibility and set before super.onCreate, so they
        // are in place when the content is first laid out.
        decorView.setSystemUiVisibility(
                decorView.getSystemUiVisibility() |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        );

        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fullscreen_fragment_host_activity;
    }

    @Override
    public void adjustContentLayout() {
        super.adjustContentLayout();

        View fragmentContainer = findViewById(R.id.fragment_container);
        ViewGroup.LayoutParams param = fragmentContainer != null ? fragmentContainer.getLayoutParams() : null;

        ConstraintLayout.LayoutParams layoutParams =
                param instanceof ConstraintLayout.LayoutParams ? (ConstraintLayout.LayoutParams) param : null;

        NavigationHandler navigationHandler = getCurrentNavigationHandler();
        // TRANSPARENT and HIDDEN top bars let the content start at the parent's top, beneath the
        // bar. Any other style, or no handler, constrains the container below toolbar_container.
        // Each branch clears the opposite constraint with NO_ID, so the two never apply together.
        if ((navigationHandler != null ? navigationHandler.topBarStyle : null) == HeaderStyle.TRANSPARENT ||
                (navigationHandler != null ? navigationHandler.topBarStyle : null) == HeaderStyle.HIDDEN) {

            // TRANSPARENT/HIDDEN OVERLAP:
            // Overlap top bar
            if (layoutParams != null) layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;

            if (layoutParams != null) layoutParams.topToBottom = View.NO_ID;
        } else {

            // STANDARD PADDING:
            // Constrain to top bar
            if (layoutParams != null) layoutParams.topToTop = View.NO_ID;

            if (layoutParams != null) layoutParams.topToBottom = R.id.toolbar_container;
        }

        // Setting the params again applies the changed constraints. If the parent is not a
        // ConstraintLayout, nothing changes.
        if (layoutParams != null && fragmentContainer != null)
            fragmentContainer.setLayoutParams(layoutParams);

    }

    public final boolean isActionBarShowing() {
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        return actionBar != null ? actionBar.isShowing() : false;
    }

    /**
     * Shows or hides the chrome around the content: the action bar and the system bars.
     */
    public final void setChromeVisible(boolean visible) {
        // The same flag drives both parts, so visible chrome always goes with system bars shown.
        setActionBarVisible(visible);
        setFullscreenMode(visible);
    }

    public final void setFullscreenMode(boolean showSystemBars) {

        setFullscreenFlags(showSystemBars);

        final Window window = getWindow();
        View decorView = window.getDecorView();

        int flags = decorView.getSystemUiVisibility();

        // Showing clears HIDE_NAVIGATION and hiding sets it. Every other bit in the current
        // visibility, including the layout flags set in onCreate, is kept.
        if (showSystemBars) {
            flags &= ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        } else {
            flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }

        decorView.setSystemUiVisibility(flags);
    }

    public final void setFullscreenFlags(boolean showSystemBars) {
        if (showSystemBars) {

            // Shows the status bar
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // Keeps the window out of fullscreen
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        } else {

            // Allows the window to go fullscreen
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

            // Hides the status bar
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

}
