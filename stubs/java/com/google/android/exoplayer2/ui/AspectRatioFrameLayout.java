// Stand-in for ExoPlayer 2.9's AspectRatioFrameLayout (ExoPlayer is not served): a plain FrameLayout that keeps the
// aspect ratio it is given and, in the fit resize mode, measures itself to fit it.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AspectRatioFrameLayout extends FrameLayout {

    /** RESIZE_MODE_FIT: shrink one side to keep the aspect ratio. */
    public static final int RESIZE_MODE_FIT = 0;

    private float videoAspectRatio;
    private int resizeMode = RESIZE_MODE_FIT;

    public AspectRatioFrameLayout(Context context) {
        this(context, null);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(float widthHeightRatio) {
        if (this.videoAspectRatio != widthHeightRatio) {
            this.videoAspectRatio = widthHeightRatio;
            requestLayout();
        }
    }

    public void setResizeMode(int resizeMode) {
        if (this.resizeMode != resizeMode) {
            this.resizeMode = resizeMode;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Only fit mode resizes here, for any mismatch; ExoPlayer resizes in other modes too and
        // skips gaps within 1%.
        if (resizeMode != RESIZE_MODE_FIT || videoAspectRatio <= 0 || width == 0 || height == 0) {
            return;
        }
        // shrink one side so that the frame fits inside the measured box at the video's ratio
        if (videoAspectRatio > (float) width / height) {
            height = (int) (width / videoAspectRatio);
        } else {
            width = (int) (height * videoAspectRatio);
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
