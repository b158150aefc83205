/*
 * Acts on ACTION_MEDIA_BUTTON broadcasts by mapping the key code of their key event onto a
 * MediaItem call; other actions and unlisted keys are ignored.
 */
package com.lanmetra.thechurchapp.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * Receives the media buttons (headset, lock screen and the playback notification) and hands them to the MediaItem.
 */
public class MediaIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return;
        }

        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // A button press arrives as a down event and an up event; acting only on the down keeps
        // one press from acting twice.
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
            return;
        }

        MediaItem mediaItem = MediaItem.getInstance();
        switch (event.getKeyCode()) {
            // The headset button and the play/pause key both toggle.
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                mediaItem.togglePlayPause();
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                // A PLAY key on an item that is already playing changes nothing.
                if (!mediaItem.isPlaying()) {
                    mediaItem.togglePlayPause();
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                // PAUSE goes through the static pauseAll rather than through the current item.
                MediaItem.pauseAll();
                break;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                mediaItem.stopInternal();
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                mediaItem.playNext();
                break;
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                mediaItem.fastForward();
                break;
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                mediaItem.rewind();
                break;
            default:
                break;
        }
    }
}
