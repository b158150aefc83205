// Stand-in for ExoPlayer 2.9's AdaptiveTrackSelection (ExoPlayer is not served): only its factory is named by the app.
package com.google.android.exoplayer2.trackselection;

public final class AdaptiveTrackSelection {

    private AdaptiveTrackSelection() {
    }

    public static final class Factory implements TrackSelection.Factory {
        public Factory() {
        }
    }
}
