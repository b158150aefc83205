/*
 * Shows the video of the shared MediaItem player inside a view. On construction it inflates a
 * layout with a surface, an aspect-ratio frame and a subtitle view, and updateAttachment uses
 * MediaItem's flags to decide whether this frame should carry the player. setPlayer moves the
 * surface and one listener between players, detaching from the old one first. The nested listener
 * holds the frame only weakly and passes video sizes to the aspect-ratio frame and text cues to
 * the subtitle view.
 */
package com.lanmetra.thechurchapp.media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.MediaPlayerState;
import com.lanmetra.util.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class MediaVideoFrame extends FrameLayout
{
    /**
     * Starts as NONE, so the first updateAttachment always sees a change; it can be reset to NONE
     * later to force that again.
     */
    private AttachState attachState = AttachState.NONE;
    private PlayerListener listener;
    private SurfaceView surfaceView;
    private SubtitleView subtitleView;

    /** Frame that keeps the video at its aspect ratio */
    private AspectRatioFrameLayout aspectRatioFrame;

    /**
     * The player currently bound to surfaceView and listener, or null when detached.
     */
    private SimpleExoPlayer player;

//----------------------------------------------------------------------------------------------
// Constructors
//----------------------------------------------------------------------------------------------

    /** Constructor */
    public MediaVideoFrame(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        initViews();
    }

//----------------------------------------------------------------------------------------------
// Other methods
//----------------------------------------------------------------------------------------------

    /** Initialize the views */
    private void initViews()
    {
        // In the layout editor only a preview is inflated, so the binding, listener and view
        // fields stay null.
        if (isInEditMode())
        {
            ViewUtils.inflatePreview(R.layout.media_video_frame, this, getContext());
            return;
        }

        // Cleared here and set again by the listener each time a first frame is rendered.
        MediaItem.getInstance().setSeekPending(false);

        // Initialize the views
        ViewDataBinding binding = DataBindingUtil.inflate((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE),
                R.layout.media_video_frame, this, true);
        binding.setVariable(10, MediaItem.getInstance());
        ViewUtils.applyMarginPercent(binding, R.dimen.sdw_margin_percent_default);

        // Initialize the other fields
        listener = new PlayerListener(this);
        aspectRatioFrame = findViewById(R.id.exo_content_frame);
        surfaceView = findViewById(R.id.surface_view);

        subtitleView = findViewById(R.id.exo_subtitles);
        // The layout may lack a subtitle view, so it is styled only when found; the listener also
        // checks it for null before use.
        if (subtitleView != null)
        {
            subtitleView.setUserDefaultStyle();
            subtitleView.setUserDefaultTextSize();
        }
    }

    /** Get the player */
    private SimpleExoPlayer getPlayer() { return player; }

    /** Release */
    public void release()
    {
        // Detaching comes first because setPlayer needs listener and surfaceView to unregister
        // from the old player; clearing them first would leave the player holding this frame's
        // surface and listener.
        setPlayer(null);
        listener = null;
        aspectRatioFrame = null;
        subtitleView.onCues(null);
        surfaceView = null;
        subtitleView = null;

        player = null;
    }

    /** Update the video attachment */
    public void updateAttachment()
    {
        ViewUtils.setVisible(subtitleView, MediaItem.getInstance().isScanActive());

        boolean isPlaying = MediaItem.getInstance().autoPlay && !MediaItem.getInstance().isCompactMode();
        isPlaying = !isPlaying;

        // Attaching needs isPlaying, preferVideo, a current item and canShowVideo; for example,
        // with autoPlay false isPlaying is true, so the frame attaches when the other three hold.
        boolean isCurrent = (isPlaying &&
                MediaItem.getInstance().preferVideo &&
                MediaItem.getInstance().getCurrentItem() != null &&
                MediaItem.getInstance().canShowVideo());
        AttachState oldAttachState = attachState;
        attachState = isCurrent ? AttachState.ATTACHED : AttachState.DETACHED;

        // Update the player
        if (attachState == AttachState.ATTACHED && isCurrent && getPlayer() != MediaItem.getInstance().getPlayer())
        {
            // Rebinds only when MediaItem's player differs from the held one, so repeated calls
            // with the same player do nothing.
            setPlayer(MediaItem.getInstance().getPlayer());
        }
        else if (attachState == AttachState.DETACHED && getPlayer() != null)
        {
            // A detached frame drops the player so it no longer renders into this surface.
            setPlayer(null);
        }

        // Reset the state if the player is neither paused nor started
        if (isPlaying && oldAttachState != attachState)
        {
            MediaPlayerState playerState = MediaItem.getInstance().getState();
            // An attach made while the player is neither Paused nor Started is not kept:
            // attachState returns to NONE, so the next call counts as a change and checks the
            // state again.
            if (attachState == AttachState.ATTACHED &&
                    playerState != MediaPlayerState.Paused &&
                    playerState != MediaPlayerState.Started)
            {
                attachState = AttachState.NONE;
            }
        }
    }

    /** Set the player */
    public void setPlayer(SimpleExoPlayer input)
    {
        // Passing the same player, or null twice, returns at once, which also keeps the listener
        // from being registered twice.
        if (player == input)
        {
            return;
        }

        // Detach
        if (player != null)
        {
            // The old player is unhooked from this listener and surface before the field is
            // overwritten; otherwise it would keep calling back and rendering here.
            player.removeTextOutput(listener);
            player.removeVideoListener(listener);
            player.clearVideoSurfaceView(surfaceView);
        }

        // Attach
        player = input;
        if (player != null)
        {

            player.setVideoSurfaceView(surfaceView);
            player.addVideoListener(listener);
            player.addTextOutput(listener);
        }
    }

//----------------------------------------------------------------------------------------------
// Inner types
//----------------------------------------------------------------------------------------------

    public enum AttachState { NONE, ATTACHED, DETACHED }

//----------------------------------------------------------------------------------------------
// Player listener
//----------------------------------------------------------------------------------------------

    /** Static class listener for player */
    private static final class PlayerListener implements SimpleExoPlayer.VideoListener, TextOutput
    {
        /**
         * Weak so that a registered player does not keep the frame reachable; the size and cue
         * callbacks return early once the frame is gone.
         */
        private WeakReference<MediaVideoFrame> frameRef;

        public PlayerListener(MediaVideoFrame frame)
        {
            frameRef = new WeakReference<>(frame);
        }

        @Override
        public void onRenderedFirstFrame()
        {
            MediaItem.getInstance().setSeekPending(true);
        }

        @Override
        public void onSurfaceSizeChanged(int width, int height) { SimpleExoPlayer.VideoListener.super.onSurfaceSizeChanged(width, height); }

        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio)
        {
            MediaVideoFrame frame = frameRef.get();
            if (frame == null)
            {
                return;
            }

            if (frame.aspectRatioFrame != null)
            {
                // Width is scaled by the pixel ratio before dividing: 1920x1080 at ratio 1.0 gives
                // about 1.78, 720x576 at ratio 1.4222 also gives about 1.78, and a zero height
                // falls back to 1.
                float aspectRatio = (height == 0 ? 1 : (width * pixelWidthHeightRatio) / height);
                frame.aspectRatioFrame.setAspectRatio(aspectRatio);
            }
        }

        @Override
        public void onCues(List<Cue> cues)
        {
            MediaVideoFrame frame = frameRef.get();
            if (frame == null)
            {
                return;
            }

            if (frame.subtitleView != null)
            {
                frame.subtitleView.onCues(cues);
            }
        }
    }
}
