/*
 * Full-size background for the media screen, made of a small resized copy of the current artwork
 * plus a color overlay from the player's active color, both read from the MediaItem singleton.
 * refresh runs once after inflation and is public for later calls. It redraws both parts only when
 * the previous state was Idle or the new one is Preparing, and it records the new state on every
 * call.
 */
package com.lanmetra.thechurchapp.media;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingUtil;

import com.bumptech.glide.request.RequestOptions;
import com.lanmetra.thechurchapp.BaseActivity;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.ColorUtils;
import com.lanmetra.util.MediaPlayerState;
import com.lanmetra.util.ViewUtils;
import com.lanmetra.util.glide.GlideImageLoader;
import com.lanmetra.util.glide.GlideProvider;
import com.lanmetra.util.glide.transform.ResizeTransformation;

public class MediaBackgroundView extends RelativeLayout {
    /**
     * Starting at Idle guarantees that the refresh right after inflation draws both the image and
     * the color.
     */
    private MediaPlayerState playerState = MediaPlayerState.Idle;

    public MediaBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
    }

    private void inflateLayout() {
        // In the layout editor only a preview is drawn, and the singleton is never read.
        if (isInEditMode()) {
            ViewUtils.previewLayout(R.layout.media_background_view, this, getContext());
            return;
        }

        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        DataBindingUtil.inflate(layoutInflater, R.layout.media_background_view, this, true);
        refresh();
    }

    public void refresh() {
        MediaPlayerState previousState = playerState;
        playerState = MediaItem.getInstance().getState();
        // Example: Playing to Paused leaves the background as it was, while Idle to anything
        // redraws it.
        if (previousState == MediaPlayerState.Idle || playerState == MediaPlayerState.Preparing) {
            updateBackgroundImage();
            updateColorView();
        }
    }

    private void updateBackgroundImage() {
        ImageView imageView = (ImageView) findViewById(R.id.background_image);
        if (imageView != null) {
            int thumbnailSize = 20;
            // The artwork is requested through a ResizeTransformation with a size of 20, so only a
            // small version of it is loaded.
            RequestOptions options = GlideImageLoader.defaultRequestOptions().transform(new ResizeTransformation(getContext(), thumbnailSize, 128));
            String artworkUrl = MediaItem.getInstance().getArtworkUrl();
            // The load is skipped unless the context is a BaseActivity reporting itself active; in
            // that case the image view keeps whatever it showed before.
            if (getContext() instanceof BaseActivity && ((BaseActivity) getContext()).isActive()) {
                GlideImageLoader.loadImageWithOptions(artworkUrl, GlideProvider.withContext(getContext()), options, null)
                        .into(imageView);
            }
        }
    }

    private void updateColorView() {
        View colorView = findViewById(R.id.color_view);
        if (colorView != null) {
            String activeColor = MediaItem.getInstance().getActiveColor();
            // A null active color becomes 0, which as an ARGB color is fully transparent.
            int backgroundColor = activeColor != null ? ColorUtils.parseColor(activeColor) : 0;
            if (MediaItem.getInstance().getArtworkUrl() != null) {
                // The 0.7 alpha is applied only when an artwork URL exists; without artwork the
                // parsed color is used as is.
                backgroundColor = ColorUtils.withAlpha(backgroundColor, 0.7f);
            }
            colorView.setBackgroundColor(backgroundColor);
        }
    }
}
