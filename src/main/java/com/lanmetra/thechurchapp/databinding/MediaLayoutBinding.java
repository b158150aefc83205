/*
 * Abstract base for the now-playing layout binding. It exposes the mapped controls, gradients,
 * info view, container and video views as final fields. It also keeps the offset and insets that
 * MediaPlayerBinding's setters store and its executeBindings turns into margins and heights.
 */
package com.lanmetra.thechurchapp.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.lanmetra.thechurchapp.media.MediaBackgroundView;
import com.lanmetra.thechurchapp.media.MediaBottomControls;
import com.lanmetra.thechurchapp.media.MediaInfoView;
import com.lanmetra.thechurchapp.media.MediaTopControls;
import com.lanmetra.thechurchapp.media.MediaVideoFrame;

public abstract class MediaLayoutBinding extends ViewDataBinding {

    /**
     * Added to every resource dimension used for margins, and added twice to the gradient heights.
     */
    protected int mOffset;
    /**
     * Can be null. In that case MediaPlayerBinding treats every inset side as 0.
     */
    protected android.graphics.Rect mInsets;
    public final MediaBottomControls bottomControls;
    public final MediaBackgroundView mediaBackground;
    public final android.widget.ImageView nowPlayingBottomGradient;
    public final MediaInfoView nowPlayingInfoView;
    public final android.widget.ImageView nowPlayingTopShadowGradient;
    public final androidx.constraintlayout.widget.ConstraintLayout uiControlsContainer;
    public final MediaTopControls topControls;
    public final MediaVideoFrame videoFrame;
    public final View videoPlayer;

    protected MediaLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount
        , MediaBottomControls bottomControls
        , MediaBackgroundView mediaBackground
        , android.widget.ImageView nowPlayingBottomGradient
        , MediaInfoView nowPlayingInfoView
        , android.widget.ImageView nowPlayingTopShadowGradient
        , androidx.constraintlayout.widget.ConstraintLayout uiControlsContainer
        , MediaTopControls topControls
        , MediaVideoFrame videoFrame
        , View videoPlayer
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.bottomControls = bottomControls;
        this.mediaBackground = mediaBackground;
        this.nowPlayingBottomGradient = nowPlayingBottomGradient;
        this.nowPlayingInfoView = nowPlayingInfoView;
        this.nowPlayingTopShadowGradient = nowPlayingTopShadowGradient;
        this.uiControlsContainer = uiControlsContainer;
        this.topControls = topControls;
        this.videoFrame = videoFrame;
        this.videoPlayer = videoPlayer;
    }

}
