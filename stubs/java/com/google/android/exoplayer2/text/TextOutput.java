// Stand-in for ExoPlayer 2.9's TextOutput (ExoPlayer is not served): receives the subtitle cues of the playing media.
package com.google.android.exoplayer2.text;

import java.util.List;

public interface TextOutput {

    void onCues(List<Cue> cues);
}
