// Stand-in for the Google Cast framework's RemoteMediaClient (cast-framework is not served): the media channel of a
// cast session. It keeps the loaded item, the player state and the position, and reports changes to its callbacks.
// The stand-in never finds a receiver, so no session, and no RemoteMediaClient, is ever created.
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;

import java.util.ArrayList;
import java.util.List;

public class RemoteMediaClient {

    /** MediaStatus player states. */
    private static final int PLAYER_STATE_IDLE = 1;
    private static final int PLAYER_STATE_PLAYING = 2;
    private static final int PLAYER_STATE_PAUSED = 3;

    /** Receives the media channel's updates; every method is empty here. */
    public abstract static class Callback {
        public void onStatusUpdated() {}
        public void onMetadataUpdated() {}
        public void onQueueStatusUpdated() {}
        public void onPreloadStatusUpdated() {}
        public void onSendingRemoteMediaRequest() {}
        public void onAdBreakStatusUpdated() {}
    }

    private final List<Callback> callbacks = new ArrayList<>();
    private MediaInfo mediaInfo;
    private int playerState = PLAYER_STATE_IDLE;
    private int idleReason;
    private long position;

    RemoteMediaClient() {
    }

    public void registerCallback(Callback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unregisterCallback(Callback callback) {
        callbacks.remove(callback);
    }

    public void load(MediaInfo mediaInfo, MediaLoadOptions options) {
        this.mediaInfo = mediaInfo;
        this.position = options.getPlayPosition();
        this.idleReason = 0;
        setPlayerState(options.getAutoplay() ? PLAYER_STATE_PLAYING : PLAYER_STATE_PAUSED);
    }

    public void play() {
        if (mediaInfo != null) setPlayerState(PLAYER_STATE_PLAYING);
    }

    public void pause() {
        if (mediaInfo != null) setPlayerState(PLAYER_STATE_PAUSED);
    }

    public void seek(long position) {
        this.position = position;
        notifyStatus();
    }

    public boolean hasMediaSession() {
        return mediaInfo != null;
    }

    public boolean isPlaying() {
        return playerState == PLAYER_STATE_PLAYING;
    }

    public boolean isPaused() {
        return playerState == PLAYER_STATE_PAUSED;
    }

    public int getPlayerState() {
        return playerState;
    }

    public int getIdleReason() {
        return idleReason;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public long getApproximateStreamPosition() {
        return position;
    }

    /** The stream's duration is unknown: nothing is played. */
    public long getStreamDuration() {
        return 0;
    }

    private void setPlayerState(int state) {
        playerState = state;
        notifyStatus();
    }

    private void notifyStatus() {
        for (Callback callback : new ArrayList<>(callbacks)) {
            callback.onStatusUpdated();
        }
    }
}
