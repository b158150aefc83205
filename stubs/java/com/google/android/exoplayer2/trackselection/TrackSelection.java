// Stand-in for ExoPlayer 2.9's TrackSelection (ExoPlayer is not served): a track chosen from a group.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Format;

public interface TrackSelection {

    /** Creates track selections for the selector. */
    interface Factory {
    }

    Format getSelectedFormat();
}
