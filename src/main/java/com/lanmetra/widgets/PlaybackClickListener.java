/*
 * A single shared, stateless click handler that ignores the clicked view and asks the MediaItem
 * singleton to start playback, then replay.
 */
package com.lanmetra.widgets;

import android.view.View;

import com.lanmetra.thechurchapp.media.MediaItem;

final class PlaybackClickListener implements View.OnClickListener {

    public static final PlaybackClickListener INSTANCE = new PlaybackClickListener();

    @Override
    public final void onClick(View view) {
        MediaItem.getInstance().startPlayback();
        MediaItem.getInstance().replay();
    }
}
