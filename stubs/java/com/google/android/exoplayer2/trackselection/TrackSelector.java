// Stand-in for ExoPlayer 2.9's TrackSelector (ExoPlayer is not served): what the player is built with.
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
