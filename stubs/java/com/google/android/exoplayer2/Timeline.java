// Stand-in for ExoPlayer 2.9's Timeline (ExoPlayer is not served): the windows of the prepared media; the stand-in
// engine decodes nothing, so its timeline stays EMPTY.
package com.google.android.exoplayer2;

public abstract class Timeline {

    public static final Timeline EMPTY = new Timeline() {
        @Override
        public int getWindowCount() {
            return 0;
        }
    };

    public abstract int getWindowCount();

    public final boolean isEmpty() {
        return getWindowCount() == 0;
    }
}
