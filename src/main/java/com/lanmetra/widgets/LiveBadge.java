/*
 * Shows a live indicator, a dot and a label from the live_badge layout, whose button starts media
 * playback through the shared PlaybackClickListener. Child references and the click listener are
 * dropped on detach and looked up again on the next attach. setActive switches the dot tint and
 * text color between a dimmed default and an active look.
 */
package com.lanmetra.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.ColorUtils;
import com.lanmetra.util.ViewUtils;

@SuppressWarnings("FieldCanBeLocal")
public final class LiveBadge extends ConstraintLayout {

    private Button button;
    private View dot;
    private TextView textView;
    /**
     * -1 has every bit set, which as an Android color int is opaque white; withAlpha is given 0.8
     * to produce a dimmed white.
     */
    private final int defaultDotColor = ColorUtils.withAlpha(-1, 0.8F);
    private final int defaultTextColor = ColorUtils.withAlpha(-1, 0.8F);
    private final int activeDotColor = ColorUtils.parseColor("#FF424F");
    private final int activeTextColor = -1;

    public LiveBadge(Context context) {
        super(context);
        commonInit();
    }

    public LiveBadge(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit();
    }

    public LiveBadge(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        commonInit();
    }

    private final void commonInit() {
        View root = ViewUtils.inflate(R.layout.live_badge, this, getContext());
        button = (Button) root.findViewById(R.id.button);
        dot = root.findViewById(R.id.dot);
        textView = (TextView) root.findViewById(R.id.textView);
        Button btn = button;
        if (btn != null) {
            btn.setOnClickListener(PlaybackClickListener.INSTANCE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A null button means an earlier detach cleared the references, so they are found again
        // among the existing children instead of inflating the layout twice.
        if (button == null) {
            button = (Button) findViewById(R.id.button);
            dot = findViewById(R.id.dot);
            textView = (TextView) findViewById(R.id.textView);
            Button btn = button;
            if (btn != null) {
                btn.setOnClickListener(PlaybackClickListener.INSTANCE);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Button btn = button;
        if (btn != null) {
            // While off-window the badge keeps no listener or child references; onAttachedToWindow
            // restores both.
            btn.setOnClickListener(null);
        }
        button = null;
        dot = null;
        textView = null;
    }

    public final void setActive(boolean active) {
        if (active) {
            ViewUtils.tintView(dot, activeDotColor);
            TextView textView = this.textView;
            if (textView != null) {
                // This is the same -1 white as above, here left fully opaque.
                textView.setTextColor(activeTextColor);
            }
        } else {
            ViewUtils.tintView(dot, defaultDotColor);
            TextView textView = this.textView;
            if (textView != null) {
                textView.setTextColor(defaultTextColor);
            }
        }
    }
}
