// Stand-in for ExoPlayer 2.9's TransferListener (ExoPlayer is not served): the app passes none.
package com.google.android.exoplayer2.upstream;

public interface TransferListener {
}
