// Stand-in for ExoPlayer 2.9's TrackGroupArray (ExoPlayer is not served): the track groups of the prepared media.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {

    public static final TrackGroupArray EMPTY = new TrackGroupArray();

    public final int length = 0;
}
