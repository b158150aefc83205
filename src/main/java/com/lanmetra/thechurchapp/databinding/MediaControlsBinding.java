/*
 * Declares the media control views and the observed MediaItem that a concrete binding fills in.
 * Each view is assigned once in the constructor, and the public fields are final.
 */
package com.lanmetra.thechurchapp.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.databinding.ViewDataBinding;

import com.lanmetra.thechurchapp.media.MediaItem;
import com.lanmetra.widgets.LiveBadge;

public abstract class MediaControlsBinding extends ViewDataBinding {

    /**
     * Holds the item last passed to the concrete setter; it is protected so the subclass can read
     * it during binding.
     */
    protected MediaItem mMediaItem;
    public final ImageButton actionMenuButton;
    public final LinearLayout bottomContainer;
    public final LinearLayout leftContainer;
    public final LiveBadge liveBadge;
    public final Button playButton;
    public final View scrubIndicator;
    public final ImageButton nowplayingForward;
    public final ImageButton nowplayingPlayPause;
    public final ProgressBar nowplayingPlayLoading;
    public final ImageButton nowplayingRewind;
    public final View seekBar;

    /**
     * Arguments are stored in parameter order. A concrete binding may pass null for views its
     * layout lacks, as MediaControlsBindingImpl does for the two containers.
     */
    protected MediaControlsBinding(Object _bindingComponent, View _root, int _localFieldCount,
        ImageButton actionMenuButton, LinearLayout bottomContainer, LinearLayout leftContainer, LiveBadge liveBadge, Button playButton, View scrubIndicator, ImageButton nowplayingForward, ImageButton nowplayingPlayPause, ProgressBar nowplayingPlayLoading, ImageButton nowplayingRewind, View seekBar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.actionMenuButton = actionMenuButton;
        this.bottomContainer = bottomContainer;
        this.leftContainer = leftContainer;
        this.liveBadge = liveBadge;
        this.playButton = playButton;
        this.scrubIndicator = scrubIndicator;
        this.nowplayingForward = nowplayingForward;
        this.nowplayingPlayPause = nowplayingPlayPause;
        this.nowplayingPlayLoading = nowplayingPlayLoading;
        this.nowplayingRewind = nowplayingRewind;
        this.seekBar = seekBar;
    }
}
