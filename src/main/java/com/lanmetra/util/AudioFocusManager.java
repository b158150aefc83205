package com.lanmetra.util;

import android.content.Context;
import android.media.AudioManager;

import com.lanmetra.thechurchapp.TheChurchApp;

/**
 * Holds the audio focus for the app's media player: asks for it when playback starts, gives it back
 * when playback stops, and pauses, ducks or resumes the player as other apps take and return it.
 * Playback on a cast receiver needs no focus on the device.
 */
public class AudioFocusManager implements AudioManager.OnAudioFocusChangeListener {

    /**
     * The player, told how the focus changes.
     */
    public interface FocusCallback {
        void onFocusStateChanged(MediaPlayerState state);

        void setVolume(float volume);

        boolean shouldHoldFocus();
    }

    /**
     * The media the player plays, asked where it plays.
     */
    public interface MediaCallback {
        boolean isLocalPlayback();

        boolean isRemoteItemLoaded();

        void requestPlayback();

        void onCastStatusChanged(int status, boolean fromNotification);

        void onCastingChanged(boolean casting);

        void onCastError();
    }

    private static final float DUCK_VOLUME = 0.2f;

    /** Another app took the focus for good while we held it. */
    public boolean focusLost = false;

    /** Another app took the focus for a moment (a call, a notification); it comes back. */
    public boolean focusLostTransient = false;

    private FocusCallback focusCallback = null;
    private MediaCallback mediaCallback = null;
    private boolean hasFocus = false;

    public void setFocusCallback(FocusCallback callback) {
        this.focusCallback = callback;
    }

    public void setMediaCallback(MediaCallback callback) {
        this.mediaCallback = callback;
    }

    public void requestFocus() {
        focusLost = false;
        focusLostTransient = false;
        if (hasFocus || (mediaCallback != null && !mediaCallback.isLocalPlayback())) {
            return;
        }
        int result = getAudioManager().requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        hasFocus = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public void abandonFocus() {
        focusLost = false;
        focusLostTransient = false;
        if (hasFocus) {
            getAudioManager().abandonAudioFocus(this);
            hasFocus = false;
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusCallback == null) {
            return;
        }
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                hasFocus = true;
                focusCallback.setVolume(1.0f);
                if (focusLostTransient) {
                    focusLostTransient = false;
                    focusCallback.onFocusStateChanged(MediaPlayerState.Started);
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                hasFocus = false;
                if (focusCallback.shouldHoldFocus()) {
                    focusLost = true;
                    focusCallback.onFocusStateChanged(MediaPlayerState.Paused);
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (focusCallback.shouldHoldFocus()) {
                    focusLostTransient = true;
                    focusCallback.onFocusStateChanged(MediaPlayerState.Paused);
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                focusCallback.setVolume(DUCK_VOLUME);
                break;
            default:
                break;
        }
    }

    private AudioManager getAudioManager() {
        return (AudioManager) TheChurchApp.getAppContext().getSystemService(Context.AUDIO_SERVICE);
    }
}
