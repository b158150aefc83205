/*
 * Builds a React Native map describing the current MediaItem playback state: play id, item
 * identifiers, duration, position, playlist index and status flags. getCurrentParams delegates to
 * the Companion's createParams, which reads every value from the singleton at call time.
 */
package com.lanmetra.thechurchapp.media;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.lanmetra.thechurchapp.handlers.playlist.PlaylistItem;
import com.lanmetra.util.MediaPlayerState;
import com.lanmetra.util.cast.CastUtil;

public final class NowPlayingParams {
  public static final Companion Companion = new Companion();

  /** The playback state of the MediaItem, as the React Native side reads it. */
  public static WritableMap getCurrentParams() {
    return Companion.createParams();
  }

  public static final class Companion {
    private Companion() {
    }

    public static WritableMap createParams() {
      MediaItem playbackInstance = MediaItem.getInstance();
      PlaylistItem currentItem = null;
      if (playbackInstance != null) {
        currentItem = playbackInstance.getCurrentItem();
      }

      WritableMap params = Arguments.createMap();
      String playId;
      // For local playback the play id comes from the current item's tracking data, and it is null
      // when there is no item or no tracking data.
      if (currentItem == null || currentItem.playTrackingData == null) {
        playId = null;
      } else {
        playId = currentItem.playTrackingData.playId;
      }

      // For any non-local playback, the cast session's play id replaces it.
      if (!playbackInstance.isLocalPlayback()) {
        playId = CastUtil.getPlayId();
      }

      String playIdValue = playId;
      // A missing id is sent as an empty string, while the two item id fields below may be sent as
      // null.
      if (playId == null) {
        playIdValue = "";
      }

      params.putString("playId", playIdValue);
      params.putString("mediaItemShortCode", currentItem != null ? currentItem.getActiveMediaItemSapId() : null);
      params.putString("customid", currentItem != null ? currentItem.getActiveMediaItemCustomId() : null);
      params.putInt("durationMsec", playbackInstance.getDuration());
      params.putInt("positionMsec", playbackInstance.getPosition());
      params.putInt("playlistIndex", playbackInstance.getCurrentIndex());
      params.putBoolean("isLiveStream", playbackInstance.isLiveBroadcast());
      // Loading and seeking are exact matches on the Preparing and Seeking states.
      params.putBoolean("isLoading", (MediaPlayerState.Preparing == playbackInstance.getState()));
      params.putBoolean("isPlaying", playbackInstance.isPlaying());
      params.putBoolean("isSeekable", playbackInstance.canSeekForward());
      params.putBoolean("isSeeking", (MediaPlayerState.Seeking == playbackInstance.getState()));
      params.putBoolean("isBuffering", playbackInstance.isBuffering());

      return params;
    }
  }
}
