package com.lanmetra.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lanmetra.thechurchapp.dataObjects.ColorPalette;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.widgets.FadingTextView;

/**
 * Colours the app's bars (top bar and status bar, bottom bar and navigation bar) and menus from the colour
 * palettes of the display options.
 */
public class ThemeUtils
{
    private static final String TAG = "ThemeUtils";

    /** Relative luminance above which a bar counts as light, so that the system draws dark icons on it. */
    private static final double LIGHT_LUMINANCE = 0.5;

    /**
     * Collects how a bar or menu is to look and applies it. The colours come from a palette (given, or the
     * display options' palette of the key, by default the bar's own: "topBar", "bottomBar", else "theme");
     * colours set on the builder take the place of the palette's. A colour set to null goes back to the palette.
     */
    public static class ThemeBuilder
    {
        private final Context context;
        private String paletteKey;
        private ColorPalette palette;
        private Integer backgroundColor;
        private Integer foregroundColor;
        private Integer textColor;
        private Integer tintColor;
        private Drawable backgroundImage;
        private Drawable icon;
        private int gravity = Gravity.NO_GRAVITY;
        private Window window;
        private View toolbar;
        private View view;
        private View targetView;
        private Menu menu;

        public ThemeBuilder(Context context)
        {
            this.context = context;
        }

        /** The palette by name. */
        public ThemeBuilder setName(String name)
        {
            return setPaletteKey(name);
        }

        /** The palette by name. */
        public ThemeBuilder setTheme(String theme)
        {
            return setPaletteKey(theme);
        }

        /** The palette by name. */
        public ThemeBuilder setThemeType(String themeType)
        {
            return setPaletteKey(themeType);
        }

        /** The name of the display options' palette to use; null for the bar's own. */
        public ThemeBuilder setPaletteKey(String paletteKey)
        {
            this.paletteKey = paletteKey;
            return this;
        }

        /** A palette to use instead of a named one. */
        public ThemeBuilder setPalette(ColorPalette palette)
        {
            this.palette = palette;
            return this;
        }

        /** Which bar: Gravity.TOP, Gravity.BOTTOM, or 0 (none: only the menu is coloured). */
        public ThemeBuilder setGravity(int gravity)
        {
            this.gravity = gravity;
            return this;
        }

        /** Which bar, as {@link #setGravity}: Menu.NONE (0) colours only the menu. */
        public ThemeBuilder setStyle(int style)
        {
            return setGravity(style);
        }

        public ThemeBuilder setBackgroundColor(Integer color)
        {
            this.backgroundColor = color;
            return this;
        }

        /** The colour of the text and the icons. */
        public ThemeBuilder setForegroundColor(Integer color)
        {
            this.foregroundColor = color;
            return this;
        }

        public ThemeBuilder setTextColor(Integer color)
        {
            this.textColor = color;
            return this;
        }

        /** The colour of the icons. */
        public ThemeBuilder setTintColor(Integer color)
        {
            this.tintColor = color;
            return this;
        }

        /** A drawable to show behind the bar instead of the background colour. */
        public ThemeBuilder setBackgroundImage(Drawable image)
        {
            this.backgroundImage = image;
            return this;
        }

        /** The navigation icon of the top bar; null keeps the current one. */
        public ThemeBuilder setIcon(Drawable icon)
        {
            this.icon = icon;
            return this;
        }

        /** The window whose status or navigation bar is coloured; by default the activity's. */
        public ThemeBuilder setWindow(Window window)
        {
            this.window = window;
            return this;
        }

        /** The top bar; by default the activity's main toolbar. */
        public ThemeBuilder setToolbar(View toolbar)
        {
            this.toolbar = toolbar;
            return this;
        }

        /** The bottom bar; by default the activity's bottom tab bar. */
        public ThemeBuilder setView(View view)
        {
            this.view = view;
            return this;
        }

        /** The view that gets the top bar's background, when it is not the toolbar itself (e.g. an app bar). */
        public ThemeBuilder setTargetView(View targetView)
        {
            this.targetView = targetView;
            return this;
        }

        /** A menu whose icons are tinted. */
        public ThemeBuilder setMenu(Menu menu)
        {
            this.menu = menu;
            return this;
        }

        public void apply()
        {
            ColorPalette colors = resolvePalette();
            int background = backgroundColor != null ? backgroundColor : paletteColor(colors != null ? colors.primary : null, Color.WHITE);
            int accent = paletteColor(colors != null ? colors.primaryAccent : null, Color.BLACK);
            int text = textColor != null ? textColor : (foregroundColor != null ? foregroundColor : accent);
            int tint = tintColor != null ? tintColor : (foregroundColor != null ? foregroundColor : accent);

            Activity activity = findActivity(context);
            Window barWindow = window != null ? window : (activity != null ? activity.getWindow() : null);

            if (gravity == Gravity.TOP) {
                applyTopBar(activity, barWindow, background, text, tint);
            } else if (gravity == Gravity.BOTTOM) {
                int unselected = (foregroundColor == null && tintColor == null && colors != null && colors.secondaryAccent != null)
                        ? ColorUtils.parseColor(colors.secondaryAccent) : ColorUtils.applyAlpha(tint, 0.6f);
                applyBottomBar(activity, barWindow, background, tint, unselected);
            }

            if (menu != null) {
                for (int i = 0; i < menu.size(); i++) {
                    MenuItem item = menu.getItem(i);
                    if (item.getIcon() != null) {
                        item.setIcon(tinted(item.getIcon(), tint));
                    }
                }
            }
        }

        // ======= Internal Helpers

        private void applyTopBar(Activity activity, Window barWindow, int background, int text, int tint)
        {
            View bar = toolbar != null ? toolbar : (activity != null ? activity.findViewById(R.id.main_toolbar) : null);
            View backgroundView = targetView != null ? targetView : bar;
            if (backgroundView != null) {
                if (backgroundImage != null) {
                    backgroundView.setBackground(backgroundImage);
                } else {
                    backgroundView.setBackgroundColor(background);
                }
            }

            if (bar instanceof Toolbar) {
                Toolbar toolbarView = (Toolbar) bar;
                toolbarView.setTitleTextColor(text);
                toolbarView.setSubtitleTextColor(text);
                if (icon != null) {
                    toolbarView.setNavigationIcon(icon);
                }
                if (toolbarView.getNavigationIcon() != null) {
                    toolbarView.setNavigationIcon(tinted(toolbarView.getNavigationIcon(), tint));
                }
                if (toolbarView.getOverflowIcon() != null) {
                    toolbarView.setOverflowIcon(tinted(toolbarView.getOverflowIcon(), tint));
                }
            }

            View title = activity != null ? activity.findViewById(R.id.actionbar_title) : null;
            if (title instanceof FadingTextView) {
                ((FadingTextView) title).setForegroundColor(text);
            } else if (title instanceof TextView) {
                ((TextView) title).setTextColor(text);
            }

            if (barWindow != null) {
                barWindow.setStatusBarColor(background);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    setSystemUiFlag(barWindow, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, isLight(background));
                }
            }
        }

        private void applyBottomBar(Activity activity, Window barWindow, int background, int selected, int unselected)
        {
            View bar = view != null ? view : (activity != null ? activity.findViewById(R.id.bottom_tabbar) : null);
            if (bar != null) {
                if (backgroundImage != null) {
                    bar.setBackground(backgroundImage);
                } else {
                    bar.setBackgroundColor(background);
                }
            }
            if (bar instanceof BottomNavigationView) {
                ColorStateList itemColors = new ColorStateList(
                        new int[][]{new int[]{android.R.attr.state_checked}, new int[]{}},
                        new int[]{selected, unselected});
                ((BottomNavigationView) bar).setItemIconTintList(itemColors);
                ((BottomNavigationView) bar).setItemTextColor(itemColors);
            }

            if (barWindow != null) {
                barWindow.setNavigationBarColor(background);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    setSystemUiFlag(barWindow, View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, isLight(background));
                }
            }
        }

        private ColorPalette resolvePalette()
        {
            if (palette != null) {
                return palette;
            }
            String key = paletteKey;
            if (key == null) {
                key = gravity == Gravity.TOP ? "topBar" : (gravity == Gravity.BOTTOM ? "bottomBar" : "theme");
            }
            ApplicationInstance instance = ApplicationInstance.getInstanceForTheming();
            return instance != null ? instance.getDisplayOptions().getPalette(key) : null;
        }
    }

    // ======= Internal Helpers

    private static int paletteColor(String hex, int defaultColor)
    {
        return hex != null ? ColorUtils.parseColor(hex) : defaultColor;
    }

    private static Drawable tinted(Drawable drawable, int color)
    {
        Drawable result = drawable.mutate();
        result.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        return result;
    }

    private static boolean isLight(int color)
    {
        return Color.alpha(color) > 0 && androidx.core.graphics.ColorUtils.calculateLuminance(color | 0xFF000000) > LIGHT_LUMINANCE;
    }

    private static void setSystemUiFlag(Window window, int flag, boolean set)
    {
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(set ? (flags | flag) : (flags & ~flag));
    }

    private static Activity findActivity(Context context)
    {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
