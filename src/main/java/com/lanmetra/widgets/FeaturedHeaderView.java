/*
 * Binds a header's first two items into the slots of an inflated layout. Each slot gets its item's
 * image, loaded at half the screen width, a click listener for the item's navigation handler, and
 * a title and subtitle over the image. Call the color setters before setHeader: the foreground
 * color is only stored, and it is applied to text as that text is bound.
 */
package com.lanmetra.widgets;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanmetra.thechurchapp.dataObjects.Header;
import com.lanmetra.thechurchapp.dataObjects.HeaderItem;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.ColorUtils;
import com.lanmetra.util.DeviceUtil;
import com.lanmetra.util.glide.GlideImageLoader;
import com.lanmetra.util.glide.GlideProvider;

import java.net.URL;

/**
 * The header of a table with two featured items side by side, each opening its handler when tapped.
 */
public class FeaturedHeaderView extends FrameLayout {
    private static final String TAG = "FeaturedHeaderView";
    private static final double CORNER_RADIUS = 8.0f;

    /**
     * The four id arrays run in parallel, one entry per slot. Their length (two) sets both the
     * number of slots bound and the divisor of the image width.
     */
    private static final int[] IMAGE_IDS = {R.id.table_featured1, R.id.table_featured2};
    private static final int[] OVERLAY_IDS = {R.id.table_featured1_overlay, R.id.table_featured2_overlay};
    private static final int[] TITLE_IDS = {R.id.table_featured1_title, R.id.table_featured2_title};
    private static final int[] SUBTITLE_IDS = {R.id.table_featured1_subtitle, R.id.table_featured2_subtitle};

    private String foregroundColorHex = null;

    public FeaturedHeaderView(Context context) {
        super(context);
        inflate(context, R.layout.table_header_featured, this);
    }

    public void setBackgroundColorHex(String colorHex) {
        if (colorHex != null) {
            setBackgroundColor(ColorUtils.parseColor(colorHex));
        }
    }

    /**
     * Only stored here, so text already on screen keeps its color until the next setHeader.
     */
    public void setForegroundColorHex(String colorHex) {
        this.foregroundColorHex = colorHex;
    }

    public void setHeader(Header header) {
        for (int i = 0; i < IMAGE_IDS.length; i++) {
            // A null header binds null items, which hides both slots' texts and overlays and
            // removes their click listeners.
            bindItem(i, header != null ? header.getItem(i) : null);
        }
    }

    private void bindItem(int index, HeaderItem item) {
        BetterImageView imageView = (BetterImageView) findViewById(IMAGE_IDS[index]);
        // Without the image view the whole slot is skipped, its titles included.
        if (imageView == null) {
            return;
        }

        imageView.setCornerRadius(CORNER_RADIUS);
        // Each image is requested at an equal share of the screen width, e.g. 1080 px / 2 = 540
        // px.
        URL imageUrl = item != null ? item.getImageUrl(DeviceUtil.getDisplayMetrics().widthPixels / IMAGE_IDS.length) : null;
        if (imageUrl != null) {
            GlideImageLoader.load2(imageUrl.toString(), GlideProvider.withView(this)).into(imageView);
        }

        final NavigationHandler handler = item != null ? item.getNavigationHandler() : null;
        // Passing null clears a listener left over from an earlier header.
        imageView.setOnClickListener(handler == null ? null : new OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationHandler.loadHandler(TAG, handler, getContext());
            }
        });

        ViewGroup overlay = (ViewGroup) findViewById(OVERLAY_IDS[index]);
        boolean hasTitle = bindText(TITLE_IDS[index], item != null ? item.title : null);
        boolean hasSubtitle = bindText(SUBTITLE_IDS[index], item != null ? item.subtitle : null);
        if (overlay != null) {
            // The overlay shows only when at least one of its texts is non-empty.
            overlay.setVisibility(hasTitle || hasSubtitle ? View.VISIBLE : View.GONE);
        }
    }

    private boolean bindText(int textViewId, String text) {
        TextView textView = (TextView) findViewById(textViewId);
        // Null and empty text both count as no text and hide the view; the result is returned even
        // when the view is missing.
        boolean hasText = text != null && !text.equals("");
        if (textView != null) {
            textView.setText(text);
            textView.setVisibility(hasText ? View.VISIBLE : View.GONE);
            if (foregroundColorHex != null) {
                textView.setTextColor(ColorUtils.parseColor(foregroundColorHex));
            }
        }
        return hasText;
    }
}
