/*
 * Inflates a data-bound layout tied to the MediaItem singleton. On each update call it compares
 * the player's state with the one seen last time to decide whether to rewrite the titles, then
 * refreshes the album view.
 */
package com.lanmetra.thechurchapp.media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingUtil;

import com.lanmetra.thechurchapp.databinding.AlbumViewBinding;
import com.lanmetra.thechurchapp.handlers.playlist.PlaylistItem;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.MediaPlayerState;
import com.lanmetra.util.ViewUtils;

/**
 * Artwork, title and subtitle of the playing item, shown in place of the video frame.
 */
public class MediaInfoView extends FrameLayout {
    /**
     * Starts at Idle, so the first update always writes the titles.
     */
    private MediaPlayerState playerState = MediaPlayerState.Idle;
    private AlbumViewBinding binding;

    public MediaInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
    }

    private void inflateLayout() {
        // In the layout editor only a preview is drawn; binding stays null, so update does
        // nothing.
        if (isInEditMode()) {
            ViewUtils.previewLayout(R.layout.media_info_view, this, getContext());
            return;
        }

        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        binding = DataBindingUtil.inflate(layoutInflater, R.layout.media_info_view, this, true);
        binding.setVariable(10, MediaItem.getInstance());
        update();
    }

    /** Shows the current item's titles once a new item is loading, and updates the artwork. */
    public void update() {
        if (binding == null) {
            return;
        }

        MediaPlayerState previousState = playerState;
        playerState = MediaItem.getInstance().getState();
        // Titles change only when a new item starts. For example, going from Playing to Paused
        // leaves them as they are, while any move into Preparing rewrites them.
        if (previousState == MediaPlayerState.Idle || playerState == MediaPlayerState.Preparing) {
            PlaylistItem item = MediaItem.getInstance().getCurrentItem();
            ViewUtils.setTextOrHide(binding.title, item != null ? item.title : null, true);
            ViewUtils.setTextOrHide(binding.playButton, item != null ? item.getSubtitle() : null, true);
        }

        // The album view is refreshed on every call, whatever the state.
        if (binding.albumView != null) {
            binding.albumView.updateFromPlayer();
        }
    }
}
