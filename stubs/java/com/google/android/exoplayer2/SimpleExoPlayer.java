// Stand-in for ExoPlayer 2.9's SimpleExoPlayer (ExoPlayer is not served): a player engine is not rebuilt. It keeps what
// its callers set and ask back (the prepared source, play-when-ready, position, speed, volume, video surface and
// listeners) and delivers playback state changes to its listeners on the looper it was created on, as the real player
// does: prepare() goes buffering, then ready; seekTo() reports the discontinuity and the processed seek; stop() goes
// idle. It decodes nothing: the duration stays unknown and nothing is buffered.
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {

    /** The unknown duration, as the real player reports it. */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    /** Deprecated alias of the video listener, as in 2.9. */
    public interface VideoListener extends com.google.android.exoplayer2.video.VideoListener {
    }

    private final Handler eventHandler;
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final List<com.google.android.exoplayer2.video.VideoListener> videoListeners = new ArrayList<>();
    private final List<TextOutput> textOutputs = new ArrayList<>();

    private MediaSource mediaSource;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private long positionMs;
    private PlaybackParameters playbackParameters = PlaybackParameters.DEFAULT;
    private float volume = 1f;
    private SurfaceView surfaceView;
    private boolean released;

    protected SimpleExoPlayer(Context context, TrackSelector trackSelector) {
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        this.eventHandler = new Handler(looper);
    }

    // region Player

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            final int state = playbackState;
            post(() -> {
                for (EventListener listener : listeners) listener.onPlayerStateChanged(playWhenReady, state);
            });
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void seekTo(long positionMs) {
        this.positionMs = Math.max(positionMs, 0);
        post(() -> {
            for (EventListener listener : listeners) listener.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK);
            for (EventListener listener : listeners) listener.onSeekProcessed();
        });
    }

    @Override
    public void setPlaybackParameters(PlaybackParameters playbackParameters) {
        final PlaybackParameters parameters = playbackParameters != null ? playbackParameters : PlaybackParameters.DEFAULT;
        this.playbackParameters = parameters;
        post(() -> {
            for (EventListener listener : listeners) listener.onPlaybackParametersChanged(parameters);
        });
    }

    @Override
    public void stop() {
        setPlaybackState(STATE_IDLE);
    }

    @Override
    public void release() {
        released = true;
        eventHandler.removeCallbacksAndMessages(null);
        listeners.clear();
        videoListeners.clear();
        textOutputs.clear();
        mediaSource = null;
        surfaceView = null;
        playbackState = STATE_IDLE;
    }

    @Override
    public TrackSelectionArray getCurrentTrackSelections() {
        return new TrackSelectionArray();
    }

    @Override
    public Timeline getCurrentTimeline() {
        return Timeline.EMPTY;
    }

    @Override
    public long getDuration() {
        return TIME_UNSET;
    }

    @Override
    public long getCurrentPosition() {
        return positionMs;
    }

    @Override
    public int getBufferedPercentage() {
        return 0;
    }

    @Override
    public boolean isCurrentWindowDynamic() {
        return false;
    }

    @Override
    public boolean isCurrentWindowSeekable() {
        return false;
    }

    // endregion

    // region SimpleExoPlayer

    /** Prepares the source: the player goes buffering, then ready (nothing is decoded). */
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        this.mediaSource = mediaSource;
        if (resetPosition) {
            positionMs = 0;
        }
        setPlaybackState(STATE_BUFFERING);
        final MediaSource prepared = mediaSource;
        post(() -> {
            if (this.mediaSource == prepared && playbackState == STATE_BUFFERING) {
                setPlaybackState(STATE_READY);
            }
        });
    }

    /** The source handed to the last prepare(), or null once released. */
    public MediaSource getMediaSource() {
        return mediaSource;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void setVideoSurfaceView(SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    public void clearVideoSurfaceView(SurfaceView surfaceView) {
        if (surfaceView != null && surfaceView == this.surfaceView) {
            this.surfaceView = null;
        }
    }

    public void addVideoListener(com.google.android.exoplayer2.video.VideoListener listener) {
        videoListeners.add(listener);
    }

    public void removeVideoListener(com.google.android.exoplayer2.video.VideoListener listener) {
        videoListeners.remove(listener);
    }

    public void addTextOutput(TextOutput listener) {
        textOutputs.add(listener);
    }

    public void removeTextOutput(TextOutput listener) {
        textOutputs.remove(listener);
    }

    // endregion

    private void setPlaybackState(int state) {
        if (playbackState == state) {
            return;
        }
        playbackState = state;
        final boolean ready = playWhenReady;
        post(() -> {
            for (EventListener listener : listeners) listener.onPlayerStateChanged(ready, state);
        });
    }

    private void post(Runnable event) {
        if (!released) {
            eventHandler.post(event);
        }
    }
}
