// Stand-in for ExoPlayer 2.9's SubtitleView (ExoPlayer is not served): a plain View that keeps the cues it is handed
// and the user's caption style choice; it draws the cue texts one per line at the bottom.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.accessibility.CaptioningManager;

import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextOutput;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SubtitleView extends View implements TextOutput {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<Cue> cues = Collections.emptyList();

    public SubtitleView(Context context) {
        this(context, null);
    }

    public SubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
    }

    @Override
    public void onCues(List<Cue> cues) {
        this.cues = cues == null ? Collections.<Cue>emptyList() : new ArrayList<>(cues);
        invalidate();
    }

    /** Uses the caption scale the user chose in the system settings. */
    public void setUserDefaultTextSize() {
        CaptioningManager captioningManager = (CaptioningManager) getContext().getSystemService(Context.CAPTIONING_SERVICE);
        float scale = captioningManager != null && captioningManager.isEnabled() ? captioningManager.getFontScale() : 1f;
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16 * scale, getResources().getDisplayMetrics()));
        invalidate();
    }

    /** Uses the caption colour the user chose in the system settings. */
    public void setUserDefaultStyle() {
        CaptioningManager captioningManager = (CaptioningManager) getContext().getSystemService(Context.CAPTIONING_SERVICE);
        if (captioningManager != null && captioningManager.isEnabled()) {
            paint.setColor(captioningManager.getUserStyle().foregroundColor);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() - getPaddingBottom() - paint.descent();
        for (int i = cues.size() - 1; i >= 0; i--) {
            CharSequence text = cues.get(i).text;
            if (text != null) {
                canvas.drawText(text.toString(), getWidth() / 2f, y, paint);
                y -= paint.getFontSpacing();
            }
        }
    }
}
