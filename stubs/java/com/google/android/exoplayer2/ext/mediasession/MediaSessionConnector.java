// Stand-in for ExoPlayer 2.9's MediaSessionConnector (the mediasession extension is not served): joins a player to a
// MediaSessionCompat; it keeps the player and publishes the metadata that the app's provider builds for it.
package com.google.android.exoplayer2.ext.mediasession;

import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;

import com.google.android.exoplayer2.Player;

public final class MediaSessionConnector {

    /** Handles the session's transport controls. */
    public interface PlaybackController {
    }

    /** Prepares the player for the session's prepare/play-from requests. */
    public interface PlaybackPreparer {
    }

    /** Adds custom session actions. */
    public interface CustomActionProvider {
    }

    /** Builds the session metadata for the player's current media. */
    public interface MediaMetadataProvider {
        MediaMetadataCompat getMetadata(Player player);
    }

    public final MediaSessionCompat mediaSession;
    private final PlaybackController playbackController;
    private final MediaMetadataProvider metadataProvider;
    private Player player;
    private PlaybackPreparer playbackPreparer;
    private CustomActionProvider[] customActionProviders;

    public MediaSessionConnector(MediaSessionCompat mediaSession, PlaybackController playbackController,
                                 MediaMetadataProvider metadataProvider) {
        this.mediaSession = mediaSession;
        this.playbackController = playbackController;
        this.metadataProvider = metadataProvider;
    }

    public void setPlayer(Player player, PlaybackPreparer playbackPreparer, CustomActionProvider... customActionProviders) {
        this.player = player;
        this.playbackPreparer = playbackPreparer;
        this.customActionProviders = customActionProviders;
        invalidateMediaSessionMetadata();
    }

    /** Asks the provider for the player's metadata again and publishes it to the session. */
    public void invalidateMediaSessionMetadata() {
        if (metadataProvider != null && player != null) {
            mediaSession.setMetadata(metadataProvider.getMetadata(player));
        }
    }
}
