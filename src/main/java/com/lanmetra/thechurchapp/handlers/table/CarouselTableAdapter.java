/*
 * A ViewPager adapter that shows one image page per row of a CarouselTableHandler. A new page
 * shows the large image only when the item's content is loaded and its large URL is already
 * cached. Otherwise it shows the row's small thumbnail, with a spinner while the content has no
 * data. When a page becomes primary, or refreshItem is called for it after its content loads,
 * loadLargeImage swaps in the full-size image. The adapter remembers the primary view and position
 * for refreshItem. release evicts cached images and drops the context and handler, after which
 * calls that read the handler would fail.
 */
package com.lanmetra.thechurchapp.handlers.table;

import android.content.Context;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.lanmetra.thechurchapp.handlers.common.ActionHandler;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.ImageLoader;
import com.lanmetra.util.ViewUtils;

import java.net.URL;

/**
 *
 * This pager adapter shows the images of the carousel rows, loading the large image
 * for the current page
 *
 */
public class CarouselTableAdapter extends PagerAdapter {

    private Context context = null;
    private CarouselTableHandler tableHandler;
    private int imageWidth;
    private View.OnClickListener clickListener = null;
    private View currentView = null;
    /**
     * Stays -1 until setPrimaryItem runs, so refreshItem does nothing before any page is primary.
     */
    private int currentPosition = -1;

    /**
     * Create the CarouselTableAdapter with the given CarouselTableHandler.
     */
    public CarouselTableAdapter(Context context, CarouselTableHandler tableHandler, int imageWidth, int initialPosition) {
        this.context = context;
        this.tableHandler = tableHandler;
        this.imageWidth = imageWidth;
    }

    /**
     * Returns null when the item's content is missing or has no data yet. Callers treat null as no
     * large image available.
     */
    private String getImageUrl(int position) {
        URL url = null;
        CarouselContentHandler contentHandler = tableHandler.getItemContent(position);

        // Only content that has been loaded can give the full size image
        if((contentHandler != null) && contentHandler.hasData()) {
            url = contentHandler.images.getOptimalUrl(-1, 0, null);
        }

        return (url != null) ? url.toString() : null;
    }

    private void loadLargeImage(View parentView, String imageUrl) {
        final View spinner = parentView.findViewById(R.id.loading_spinner);
        final Context ctx = context;
        ImageView fullImageView = (ImageView)parentView.findViewById(R.id.carousel_image_large);

        // If the image already has the given tag then we have it already - otherwise
        // show the loading spinner and load it
        if((imageUrl != null) && !imageUrl.equals((String)fullImageView.getTag())) {
            spinner.setVisibility(View.VISIBLE);
            // The spinner is hidden only in onLoaded; on failure it stays visible.
            ImageLoader.load(fullImageView, imageUrl, true, new ImageLoader.ImageViewCallback() {
                @Override
                public void onFailed(ImageView imageView) {
                    // Do Nothing
                }

                @Override
                public void onLoaded(ImageView imageView, boolean b) {
                    ViewUtils.setSpinnerVisible(spinner, false, ctx);
                }
            });
        }
    }

    /**
     * For each row whose content has loaded, evicts the image URL at imageWidth from ImageLoader's
     * cache. Rows without loaded content are skipped, so getOptimalUrl is only called where images
     * exist.
     */
    private void preloadImages() {
        for(int i=0; i < tableHandler.tableRows.size(); i++) {
            CarouselContentHandler contentHandler = tableHandler.getItemContent(i);

            if((contentHandler != null) && contentHandler.hasData()) {
                URL optimalUrl = contentHandler.images.getOptimalUrl(imageWidth, 0, null);
                ImageLoader.evict(optimalUrl.toString());
            }
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View)object;

        // The page view is recycled before it is removed from the pager container.
        ViewUtils.recycleView(view);
        container.removeView((ViewGroup)object);
    }

    @Override
    public int getCount() {
        return tableHandler.tableRows.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Log.d("CarouselTableAdapter", "instantiateItem(" + position + ")");
        TableRow row = tableHandler.tableRows.get(position);
        String imageUrl = null;
        ActionHandler actionHandler;

        // Position is always the row number, 1-based
        row.setPosition(Integer.toString(position + 1));

        // Inflated with no parent and then added by hand, because instantiateItem has to add its
        // own page view to the container.
        View view = ViewUtils.inflate(R.layout.table_carousel_item, null, context);

        container.addView(view);

        ImageView fullImageView = (ImageView)view.findViewById(R.id.carousel_image_large);

        fullImageView.setOnClickListener(clickListener);

        imageUrl = getImageUrl(position);

        // Example: if the content is loaded and the large image cached, that URL is loaded
        // directly. Otherwise the thumbnail sized to the small_carousel_thumbnail_width dimension
        // is used.
        if((imageUrl == null) || !ImageLoader.isCached(imageUrl)) {
            // If we do not have the content loaded or the full-size image cached yet then load the small
            // image instead
            imageUrl = row.getOptimalUrl((int)context.getResources().getDimension(R.dimen.small_carousel_thumbnail_width), 0, null).toString();

            // Not currently loaded so display the spinner
            actionHandler = tableHandler.getItemContent(position);

            // The spinner shows only when content exists but has no data yet. For loaded but
            // uncached content, loadLargeImage shows it once the page becomes primary.
            if((actionHandler != null) && !actionHandler.hasData()) {
                view.findViewById(R.id.loading_spinner).setVisibility(View.VISIBLE);
            }
        }

        ImageLoader.load(fullImageView, imageUrl, true);

        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == (ViewGroup)object;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        // Not Used
    }

    @Override
    public Parcelable saveState() {
        // Not Used
        return null;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Kept so refreshItem can reload the large image on this page once its content arrives.
        currentView = (ViewGroup)object;
        currentPosition = position;

        String imageUrl = getImageUrl(position);

        loadLargeImage(currentView, imageUrl);

        super.setPrimaryItem(container, position, object);
    }

    public void refreshItem(int position) {
        // Only the current primary page is refreshed. Other pages get their large image when
        // setPrimaryItem runs for them.
        if((position == currentPosition) && (currentView != null)) {
            String imageUrl = getImageUrl(position);

            loadLargeImage(currentView, imageUrl);
        }
    }

    public void release() {
        // Must run before tableHandler is cleared, because preloadImages reads the rows and their
        // content.
        preloadImages();

        context = null;
        currentView = null;
        tableHandler = null;
    }
    public void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }
}
