/*
 * Adds one MediaControlsOverlay filling the content root when content is initialized, and releases
 * it when the view is destroyed. The screen hides the main toolbar and the connection bar.
 */
package com.lanmetra.thechurchapp.media;

import android.annotation.SuppressLint;
import android.view.ViewGroup;

import com.lanmetra.thechurchapp.handlers.common.HandlerFragment;
import com.lanmetra.thechurchapp.handlers.playlist.PlaylistHandler;

/**
 * Now-playing screen of a PlayAudio/PlayVideo handler: the media controls overlay over the video frame, the artwork
 * and the controls of the playing MediaItem.
 */
public class MediaFragment extends HandlerFragment {

    private MediaControlsOverlay controlsOverlay = null;

    public MediaFragment() {
        super();
    }

    @SuppressLint("ValidFragment")
    public MediaFragment(PlaylistHandler handler) {
        super(handler);
    }

    @Override
    public void initializeContent() {
        // The overlay is created once per view, and only when the root is a ViewGroup and the
        // fragment is attached to an activity. Otherwise the content is shown without it.
        if (controlsOverlay == null && contentRootView instanceof ViewGroup && getActivity() != null) {
            controlsOverlay = new MediaControlsOverlay(getActivity(), null);
            ((ViewGroup) contentRootView).addView(controlsOverlay,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        showContent();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (controlsOverlay != null) {
            controlsOverlay.release();
            // Nulling it lets initializeContent add a fresh overlay to a recreated view.
            controlsOverlay = null;
        }
    }

    @Override
    public boolean suppressMainToolbar() {
        return true;
    }

    @Override
    protected boolean supportsConnectionBar() {
        return false;
    }
}
