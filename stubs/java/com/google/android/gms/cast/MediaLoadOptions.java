// Stand-in for the Google Cast SDK's MediaLoadOptions (play-services-cast is not served): whether a loaded item starts
// playing and where.
package com.google.android.gms.cast;

public class MediaLoadOptions {

    private boolean autoplay = true;
    private long playPosition;

    private MediaLoadOptions() {
    }

    public boolean getAutoplay() {
        return autoplay;
    }

    public long getPlayPosition() {
        return playPosition;
    }

    public static class Builder {
        private final MediaLoadOptions options = new MediaLoadOptions();

        public Builder setAutoplay(boolean autoplay) {
            options.autoplay = autoplay;
            return this;
        }

        public Builder setPlayPosition(long playPosition) {
            options.playPosition = playPosition;
            return this;
        }

        public MediaLoadOptions build() {
            return options;
        }
    }
}
