// Stand-in for Amazon Maps ItemizedOverlay (Amazon's maps SDK is not served): an overlay of items with markers. A tap on the map hits the topmost item
// whose marker bounds (around the item's pixel point) hold the tapped pixel; that item gets the focus and
// onTap(index) decides whether the tap is handled.
package com.amazon.geo.maps;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

    public interface OnFocusChangeListener {
        void onFocusChanged(ItemizedOverlay overlay, OverlayItem newFocus);
    }

    private final Drawable defaultMarker;
    private final List<Item> items = new ArrayList<>();
    private Item focus;
    private OnFocusChangeListener onFocusChangeListener;

    public ItemizedOverlay(Drawable defaultMarker) {
        this.defaultMarker = defaultMarker;
    }

    /** Sets the bounds of the marker so that its bottom centre is at the item's point. */
    protected static Drawable boundCenterBottom(Drawable marker) {
        int width = marker.getIntrinsicWidth();
        int height = marker.getIntrinsicHeight();
        marker.setBounds(-width / 2, -height, width - width / 2, 0);
        return marker;
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    protected final void populate() {
        items.clear();
        int size = size();
        for (int i = 0; i < size; i++) {
            items.add(createItem(i));
        }
        focus = null;
    }

    public final Item getItem(int position) {
        return items.get(position);
    }

    public Item getFocus() {
        return focus;
    }

    public void setFocus(Item item) {
        if (item == focus) {
            return;
        }
        focus = item;
        if (onFocusChangeListener != null) {
            onFocusChangeListener.onFocusChanged(this, item);
        }
    }

    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        this.onFocusChangeListener = listener;
    }

    protected boolean onTap(int index) {
        return false;
    }

    @Override
    public boolean onTap(GeoPoint point, MapView mapView) {
        Projection projection = mapView.getProjection();
        Point tap = projection.toPixels(point, null);
        Point itemPixel = new Point();
        for (int i = items.size() - 1; i >= 0; i--) {
            Item item = items.get(i);
            if (item == null) {
                continue;
            }
            Drawable marker = item.getMarker() != null ? item.getMarker() : defaultMarker;
            if (marker == null) {
                continue;
            }
            projection.toPixels(item.getPoint(), itemPixel);
            Rect bounds = marker.getBounds();
            if (bounds.contains(tap.x - itemPixel.x, tap.y - itemPixel.y)) {
                setFocus(item);
                return onTap(i);
            }
        }
        return false;
    }
}
