/*
 * Compound view that shows the current track's artwork over a tinted background, plus a
 * download-state badge, all read from the MediaItem singleton. Construction inflates the layout
 * and calls updateFromPlayer, which redraws the artwork and badge only on the state transitions it
 * gates on. While attached to a window the view also listens to PlaylistLibrary, so the badge
 * follows download changes. Artwork loading waits for a pre-draw with a nonzero width because the
 * logo loader and the image request use the view's size.
 */
package com.lanmetra.thechurchapp.media;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;

import com.bumptech.glide.request.RequestOptions;
import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.handlers.playlist.PlaylistItem;
import com.lanmetra.thechurchapp.handlers.playlist.PlaylistLibrary;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.ColorUtils;
import com.lanmetra.util.LogoLoader;
import com.lanmetra.util.MediaPlayerState;
import com.lanmetra.util.ViewUtils;
import com.lanmetra.util.glide.GlideImageLoader;
import com.lanmetra.util.glide.GlideProvider;
import com.lanmetra.util.glide.transform.RoundedCornersTransformation;

public class MediaAlbumView extends ConstraintLayout implements PlaylistLibrary.Listener {

    public MediaAlbumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit();
    }

    /**
     * In the layout editor only a preview is drawn, and the MediaItem singleton is never touched.
     */
    private void commonInit() {
        if (isInEditMode()) {
            ViewUtils.previewLayout(R.layout.media_album_view, this, getContext());
            return;
        }

        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view makes the inflated children its own, which is what lets the
        // findViewById calls below find the artwork, tint and badge views.
        DataBindingUtil.inflate(layoutInflater, R.layout.media_album_view, this, true);
        updateFromPlayer();
    }

    public void updateFromPlayer() {
        // Example: Idle to Playing refreshes, Playing to Paused is skipped, and Paused to
        // Preparing refreshes. playerState is stored on every call, so a skipped call still moves
        // the baseline forward.
        MediaPlayerState previousState = playerState;
        playerState = MediaItem.getInstance().getState();
        if (previousState == MediaPlayerState.Idle || playerState == MediaPlayerState.Preparing) {
            updateArtwork();
            updateDownloadIndicator();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isInEditMode()) {
            return;
        }
        // Paired with the removal in onDetachedFromWindow, so library callbacks arrive only while
        // the view is attached.
        PlaylistLibrary.addListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (isInEditMode()) {
            return;
        }
        PlaylistLibrary.removeListener(this);
    }

    @Override
    public void onItemUpdated(PlaylistItem item) {
        // Updates for other tracks are ignored; only the currently loaded item refreshes the
        // badge.
        if (item.matches(MediaItem.getInstance().getCurrentItem())) {
            updateDownloadIndicator();
        }
    }

    @Override
    public void onLibraryChanged() {
        // Any library-wide change may alter the current item's entry, so the badge is recomputed
        // unconditionally.
        updateDownloadIndicator();
    }

    private void updateArtwork() {
        final ImageView artworkView = (ImageView) findViewById(R.id.artwork);
        if (artworkView != null) {
            final int requestedStaticColor = ColorUtils.parseColor(MediaItem.getInstance().getActiveColor());
            final int resolvedStaticColor;
            // A parsed value of 0, or a color too close to white, falls back to the fixed dark
            // color, so the tint never ends up matching white.
            if (requestedStaticColor == 0 || !ColorUtils.isDistinctFrom(requestedStaticColor, Color.WHITE)) {
                resolvedStaticColor = ColorUtils.parseColor("#141414");
            } else {
                resolvedStaticColor = requestedStaticColor;
            }
            final View colorView = findViewById(R.id.background_view_tintable);
            ViewUtils.setBackgroundColor(colorView, resolvedStaticColor);

            // Defer updating the image until the layout is complete so we can get the width of the view.
            getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    if (getWidth() > 0) {
                        // Update the splash view.
                        int width = MediaAlbumView.this.getWidth();
                        int height = MediaAlbumView.this.getHeight();
                        LogoLoader.showLogoLoader(GlideProvider.withContext(TheChurchApp.getAppContext()), MediaAlbumView.this, width, height, ColorUtils.withAlpha(Color.WHITE, 0.2f), 0.6f, false);

                        // Update the image.
                        double cornerRadiusDp = 3.0;
                        // The 3dp corner radius is converted to pixels so the rounding keeps the
                        // same visual size across screen densities.
                        int cornerRadiusPixels = ViewUtils.dpToPx(cornerRadiusDp);
                        RequestOptions options = GlideImageLoader.defaultRequestOptions().transform(new RoundedCornersTransformation(getContext(), cornerRadiusPixels, 0));
                        GlideImageLoader.loadImageWithOptions(MediaItem.getInstance().getArtworkUrl(), GlideProvider.withContext(getContext()), options, null)
                                .into(artworkView);

                        // Don't do another pre-draw check.
                        if (getViewTreeObserver().isAlive()) {
                            getViewTreeObserver().removeOnPreDrawListener(this);
                        }
                    }

                    // Default behavior.
                    return true;
                }
            });
        }
    }

    private void updateDownloadIndicator() {
        ImageView downloadIndicator = (ImageView) findViewById(R.id.download_indicator);
        if (downloadIndicator != null) {
            // A null current item skips the library lookup, and a track missing from the library
            // also yields null; both become UNKNOWN below.
            PlaylistItem playlistItem = MediaItem.getInstance().getCurrentItem() != null ? PlaylistLibrary.getItem(MediaItem.getInstance().getCurrentItem()) : null;
            boolean isVisible = false;
            // Example: DOWNLOAD_PENDING shows the downloading icon and makes the badge visible,
            // while UNKNOWN matches no case and leaves isVisible false.
            switch (playlistItem != null ? playlistItem.downloadState : PlaylistItem.DownloadState.UNKNOWN) {
                case DOWNLOAD_COMPLETE:
                    downloadIndicator.setImageResource(R.drawable.indicator_overlay_trackdownloadstate_downloaded);
                    isVisible = true;
                    break;
                case DOWNLOAD_IN_PROGRESS:
                case DOWNLOAD_PENDING:
                    downloadIndicator.setImageResource(R.drawable.indicator_overlay_trackdownloadstate_downloading);
                    isVisible = true;
                    break;
            }
            // For every state other than the three listed, the badge is hidden and its last image
            // is left in place.
            ViewUtils.setVisibleIf(downloadIndicator, isVisible);
        }
    }

    /**
     * Baseline for updateFromPlayer. Starting at Idle makes the first call always refresh.
     */
    private MediaPlayerState playerState = MediaPlayerState.Idle;

}
