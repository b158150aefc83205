package com.lanmetra.util;

import android.view.Gravity;
import android.view.View;

import androidx.appcompat.view.ActionMode;

import com.lanmetra.thechurchapp.BaseActivity;
import com.lanmetra.thechurchapp.ligonier.R;

/**
 * Styles an activity's top or bottom bar with the theme its current screen asks for
 * ({@link BaseActivity#getTopBarTheme()}, {@link BaseActivity#getBottomBarTheme()}).
 */
public class BarStyler
{
    private static final String TAG = "BarStyler";

    public static class Builder
    {
        private final BaseActivity activity;
        private String name;
        private int gravity = Gravity.TOP;
        private boolean animated;
        private ActionMode actionMode;

        public Builder(BaseActivity activity)
        {
            this.activity = activity;
        }

        /** The palette of the bar ("topBar", "bottomBar"), used when the screen names none. */
        public Builder setName(String name)
        {
            this.name = name;
            return this;
        }

        /** Gravity.TOP or Gravity.BOTTOM. */
        public Builder setGravity(int gravity)
        {
            this.gravity = gravity;
            return this;
        }

        /** Whether the restyled bar fades in. */
        public Builder setAnimated(boolean animated)
        {
            this.animated = animated;
            return this;
        }

        /** An action mode just started over the top bar, whose bar takes the top bar's background. */
        public Builder setActionMode(ActionMode actionMode)
        {
            this.actionMode = actionMode;
            return this;
        }

        public void apply()
        {
            if (activity == null || !activity.isAlive()) {
                return;
            }
            boolean bottom = gravity == Gravity.BOTTOM;
            ThemeUtils.ThemeBuilder theme = bottom ? activity.getBottomBarTheme() : activity.getTopBarTheme();
            if (theme == null) {
                theme = new ThemeUtils.ThemeBuilder(activity).setName(name);
            }
            theme.setGravity(gravity);

            if (actionMode != null) {
                View actionModeBar = activity.findViewById(androidx.appcompat.R.id.action_mode_bar);
                if (actionModeBar != null) {
                    theme.setTargetView(actionModeBar);
                }
            }

            theme.apply();

            View bar = activity.findViewById(bottom ? R.id.bottom_tabbar : R.id.main_toolbar);
            if (animated && bar != null && bar.getVisibility() == View.VISIBLE) {
                bar.setAlpha(0f);
                bar.animate().alpha(1f).setDuration(activity.getResources().getInteger(android.R.integer.config_shortAnimTime));
            }
        }
    }
}
