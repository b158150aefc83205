package com.lanmetra.thechurchapp.databinding;

import android.view.SurfaceView;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.SubtitleView;

/**
 * Video player layout: an aspect-ratio frame, a subtitle view and a surface view, with no binding
 * variables here.
 */
public abstract class VideoPlayerBinding extends ViewDataBinding {

    public final AspectRatioFrameLayout playerView;
    public final SubtitleView subtitleView;
    public final SurfaceView surfaceView;

    protected VideoPlayerBinding(Object _bindingComponent, View _root, int _localFieldCount
        , AspectRatioFrameLayout playerView
        , SubtitleView subtitleView
        , SurfaceView surfaceView
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.playerView = playerView;
        this.subtitleView = subtitleView;
        this.surfaceView = surfaceView;
    }

}
