// Stand-in for ExoPlayer 2.9's MediaSource (ExoPlayer is not served): the media handed to the player's prepare().
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
