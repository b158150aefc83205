// Stand-in for ExoPlayer 2.9's Cue (ExoPlayer is not served): one subtitle cue.
package com.google.android.exoplayer2.text;

public class Cue {

    public final CharSequence text;

    public Cue(CharSequence text) {
        this.text = text;
    }
}
