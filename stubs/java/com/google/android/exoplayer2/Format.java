// Stand-in for ExoPlayer 2.9's Format (ExoPlayer is not served): the description of a selected track.
package com.google.android.exoplayer2;

public final class Format {

    public final String sampleMimeType;

    public Format(String sampleMimeType) {
        this.sampleMimeType = sampleMimeType;
    }
}
