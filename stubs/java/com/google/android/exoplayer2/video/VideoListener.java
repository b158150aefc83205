// Stand-in for ExoPlayer 2.9's video.VideoListener (ExoPlayer is not served): video size and first-frame events;
// every method has an empty default.
package com.google.android.exoplayer2.video;

public interface VideoListener {

    default void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {}

    default void onSurfaceSizeChanged(int width, int height) {}

    default void onRenderedFirstFrame() {}
}
