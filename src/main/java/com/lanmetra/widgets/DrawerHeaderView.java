/*
 * Builds the side-menu header view from a Header, binding its first two items into a data-binding
 * layout and keeping them current as the item list changes. Builder writes its settings straight
 * onto a new view; build inflates the layout only when the context is an Activity, a header is set
 * and the layout resource is not -1, and otherwise returns null. After inflation the view
 * subscribes to the header's item list, binds positions 0 and 1, starts the icon load and applies
 * the side-menu palette. When ImageLoader reports the icon loaded, two background tasks make a
 * blurred copy for an optional target view and a circular copy for the header icon. The header
 * circle and scrim colors come from item 0's image color, falling back to the header tint and then
 * to the root app tint.
 */
package com.lanmetra.widgets;

import androidx.core.view.ViewCompat;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableList;
import androidx.databinding.ViewDataBinding;

import com.lanmetra.thechurchapp.dataObjects.ColorPalette;
import com.lanmetra.thechurchapp.dataObjects.Header;
import com.lanmetra.thechurchapp.dataObjects.HeaderItem;
import com.lanmetra.thechurchapp.dataObjects.ImageSet;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.ApplicationInstance;
import com.lanmetra.util.ColorUtils;
import com.lanmetra.util.ImageLoader;
import com.lanmetra.util.ImageUtil;
import com.lanmetra.util.StringUtils;
import com.lanmetra.util.ViewUtils;
import com.lanmetra.util.cache.LocalCache;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;

public class DrawerHeaderView extends RelativeLayout implements ImageLoader.ImageViewCallback {
    /**
     * Set by Builder only when the context is an Activity; target views are looked up through it,
     * so they can sit anywhere in the activity, not only inside this view.
     */
    private Activity activity = null;
    /**
     * Filled by ImageLoader.loadList and cleared at the start of each loadIcon; onLoaded reads
     * only the first bitmap.
     */
    private ArrayList<Bitmap> bitmaps = new ArrayList<>();
    private Header header = null;
    private ViewDataBinding binding = null;
    /**
     * Registered on header.items by observeItems; each change it reports is passed on to
     * refreshItem.
     */
    private ObservableList.OnListChangedCallback<ObservableList<HeaderItem>> listCallback = null;
    private int layoutRes;
    /**
     * Id of a view in the activity that receives the blurred icon; onLoaded skips the blur when it
     * is -1.
     */
    private int targetViewId;

    /**
     * Each setter changes the view it already holds, so the order of setter calls does not matter;
     * only build checks that the required parts are present.
     */
    public static class Builder {
        DrawerHeaderView headerView = null;

        public Builder(Context context) {
            headerView = new DrawerHeaderView(context);
            if (headerView.getContext() instanceof Activity) {
                headerView.activity = (Activity) headerView.getContext();
            }
        }

        public DrawerHeaderView build() {
            if (headerView.activity != null && headerView.layoutRes != -1 && headerView.header != null) {
                return headerView.inflateLayout();
            } else {
                return null;
            }
        }

        public Builder setTargetViewId(int targetViewId) {
            headerView.targetViewId = targetViewId;
            return this;
        }

        public Builder setHeader(Header header) {
            headerView.header = header;
            return this;
        }

        public Builder setLayoutRes(int layoutRes) {
            headerView.layoutRes = layoutRes;
            return this;
        }
    }

    public DrawerHeaderView(Context context) {
        super(context);
    }

    private String getAverageColorHex() {
        ImageSet images = getHeaderItem(0).images;
        if (images != null) {
            // Takes the color of the image spec chosen for the icon size; null images give null,
            // which getBackgroundColor then replaces with a fallback.
            return images.getOptimalImageSpec(getIconSize(), 0, null).color;
        }
        return null;
    }

    private int getIconSize() {
        // The dimension in pixels, truncated to an int.
        return (int) getResources().getDimension(R.dimen.settings_header_icon_size);
    }

    private URL getIconUrl() {
        HeaderItem item = getHeaderItem(0);
        return item != null ? item.getImageUrl(getIconSize()) : null;
    }

    private void observeItems() {
        if (header.items != null) {
            listCallback = new ObservableList.OnListChangedCallback<ObservableList<HeaderItem>>() {
                @Override
                public void onChanged(ObservableList<HeaderItem> sender) {
                    // Rebinds every position, but refreshItem acts only on positions 0 and 1, so
                    // longer lists cost just extra lookups.
                    for (int i = 0; i < sender.size(); i++) {
                        refreshItem(i);
                    }
                }

                @Override
                public void onItemRangeChanged(ObservableList<HeaderItem> sender, int positionStart, int itemCount) {
                    for (int i = positionStart; i < positionStart + itemCount; i++) {
                        refreshItem(i);
                    }
                }

                @Override
                public void onItemRangeInserted(ObservableList<HeaderItem> sender, int positionStart, int itemCount) {
                    for (int i = positionStart; i < positionStart + itemCount; i++) {
                        refreshItem(i);
                    }
                }

                @Override
                public void onItemRangeRemoved(ObservableList<HeaderItem> sender, int positionStart, int itemCount) {
                    // After a removal these indices may point past the end; getHeaderItem then
                    // returns null and the binding variable is cleared.
                    for (int i = positionStart; i < positionStart + itemCount; i++) {
                        refreshItem(i);
                    }
                }

                @Override
                public void onItemRangeMoved(ObservableList<HeaderItem> sender, int fromPosition, int toPosition, int itemCount) {

                }
            };
            header.items.addOnListChangedCallback(listCallback);
        }
    }

    private HeaderItem getHeaderItem(int position) {
        // Returns null when there is no header, no item list, or the position is at or beyond the
        // list size.
        if (header != null && header.items != null && !header.items.isEmpty() && header.items.size() > position) {
            return header.getItem(position);
        }
        return null;
    }

    private DrawerHeaderView inflateLayout() {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view makes the inflated layout its child; binding must be set here
        // before refreshItem and applyPalette use it.
        binding = DataBindingUtil.inflate(inflater, layoutRes, this, true);
        observeItems();
        refreshItem(0);
        refreshItem(1);
        loadIcon();
        // This runs after refreshItem(0) so the circle color it sets reflects the bound first
        // item.
        applyPalette();
        return this;
    }

    private void applyPalette() {
        ColorPalette palette = ApplicationInstance.getSideMenuThemePalette();
        // Palette colors are stored as strings and parsed to color ints before being set on the
        // binding by variable id.
        binding.setVariable(3, ColorUtils.parseColor(palette.block));
        binding.setVariable(19, ColorUtils.parseColor(palette.secondaryAccent));
        updateCircleColor();
    }

    private void loadIcon() {
        // Cleared so onLoaded sees only the bitmap from this load.
        bitmaps.clear();

        // attempt to load the actual icon
        final URL iconUrl = getIconUrl();
        if (iconUrl != null) {
            // The load runs asynchronously; on success ImageLoader calls onLoaded on this view.
            ImageLoader.loadList(bitmaps, iconUrl.toString(), true, this);
        }

        // load the cached default icon
        ImageView defaultIcon = (ImageView) findViewById(R.id.header_icon_default);
        if (defaultIcon != null) {
            // The cached default icon is set whether or not a remote icon exists, sized to the
            // default icon dimension.
            defaultIcon.setImageBitmap(LocalCache.getCachedBitmap(
                    "icon_account_user",
                    (int) getResources().getDimension(R.dimen.app_menu_header_icon_default_size)));
        }

    }

    private void setBlurredBackground(final Bitmap bitmap, final int targetId) {
        // The weak reference stops a pending task from keeping this view alive; both the
        // background step and the result step give up if it has been collected.
        final WeakReference<DrawerHeaderView> weakRef = new WeakReference<>(this);

        new AsyncTask<Object, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(Object... params) {
                if (weakRef.get() == null) {
                    return null;
                }

                if (params.length > 0) {
                    try {
                        // Any failure yields null, which onPostExecute still applies to the target
                        // view.
                        return ImageUtil.BitmapTasks.blurBitmap((Bitmap) params[0]);
                    } catch (Exception e) {
                    }
                }
                return null;
            }

            protected void onPostExecute(Bitmap result) {
                DrawerHeaderView self = weakRef.get();
                if (self == null) {
                    return;
                }

                View view = self.activity.findViewById(targetId);
                // An ImageView gets the blurred bitmap and fades in from invisible; any other view
                // gets it as its background instead.
                if (view instanceof ImageView) {
                    ((ImageView) view).setImageBitmap(result);
                    view.setVisibility(View.INVISIBLE);
                    ViewUtils.animateVisibility(view, true, self.getContext());
                }
                else if (view != null) {
                    view.setBackgroundDrawable(new BitmapDrawable(result));
                }
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bitmap);
    }

    private void setCircularImage(final Bitmap bitmap, final int targetId) {
        final WeakReference<DrawerHeaderView> weakRef = new WeakReference<>(this);

        new AsyncTask<Object, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(Object... params) {
                if (weakRef.get() == null) {
                    return null;
                }

                if (params.length > 0) {
                    try {
                        Bitmap bitmap = (Bitmap) params[0];
                        // Uses the width for both sides and half of it as the corner radius, so a
                        // 120 px wide bitmap becomes 120 by 120 with radius 60, a full circle.
                        int dimens = bitmap.getWidth();
                        return ImageUtil.BitmapTasks.roundCorners(bitmap, dimens, dimens, dimens / 2.0F);
                    } catch (Exception e) {
                    }
                }
                return null;
            }

            protected void onPostExecute(Bitmap result) {
                DrawerHeaderView self = weakRef.get();
                if (self == null) {
                    return;
                }

                // The target is found through the activity and cast straight to ImageView.
                ImageView view = (ImageView) self.activity.findViewById(targetId);
                if (view != null) {
                    view.setImageBitmap(result);
                }
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bitmap);
    }

    private void refreshItem(int position) {
        HeaderItem item = getHeaderItem(position);
        // binding variable ids of the header and placeholder items
        if (position == 0) {
            // Item 0 also drives the circle color through its subtitle and image, so the color is
            // recomputed whenever it is rebound.
            binding.setVariable(7, item);
            updateCircleColor();
        }
        else if (position == 1) {
            binding.setVariable(15, item);
        }
    }

    private void updateCircleColor() {
        HeaderItem headerItem = getHeaderItem(0);
        // With a bound first item that has a subtitle the color comes from getBackgroundColor;
        // with no item or no subtitle it is the default circle color resource.
        int colorId = headerItem != null && headerItem.getHasSubtitle() ? getBackgroundColor() : getResources().getColor(R.color.app_menu_header_icon_background_circle_default);

        View view = findViewById(R.id.background_circle);
        if (view != null) {
            // A tint list recolors the existing background and keeps its shape.
            ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(colorId));
        }
    }

    @Override
    public void onLoaded(ImageView imageView, boolean withAnimation) {
        // If the load delivered no bitmap nothing happens, and the default icon stays in place.
        if (bitmaps.size() > 0) {
            final Bitmap src = bitmaps.get(0);

            if (targetViewId != -1) {
                setBlurredBackground(src, targetViewId);
            }
            // The circular copy always goes to header_icon, whether or not a blur target was set.
            setCircularImage(src, R.id.header_icon);
        }
    }

    @Override
    public void onFailed(ImageView imageView) {

    }

    public int getBackgroundColor() {
        // Fallback chain: the image color of item 0, then the header's tint hex, then the root
        // instance tint; for example, with no image color and an empty tint hex the root tint is
        // returned.
        String color = getAverageColorHex();
        if (StringUtils.isNullOrEmpty(color)) {
            color = header.tintColorHex;
        }
        return StringUtils.isNotEmpty(color) ? ColorUtils.parseColor(color) : ApplicationInstance.getRootInstance().getTintColor();
    }

    public int getScrimColor() {
        // When an icon URL exists the image spec color is parsed directly, skipping the fallbacks
        // in getBackgroundColor.
        return getIconUrl() != null ? ColorUtils.parseColor(getAverageColorHex()) : getBackgroundColor();
    }
}
