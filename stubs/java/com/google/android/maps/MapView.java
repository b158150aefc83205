// Stand-in for Google Maps v1 MapView (the Google APIs add-on is not served): a view group that keeps its centre, zoom level and overlays and draws no map.
// Its projection is plain arithmetic: the centre is in the middle of the view, and at zoom level z a degree of
// latitude or longitude is 256 * 2^z / 360 pixels. A tap goes to the overlays, topmost first. Children with
// MapView.LayoutParams are placed at their point on the map; others fill the view.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
    private static final int MIN_ZOOM = 1;
    private static final int MAX_ZOOM = 21;

    private final MapController controller = new MapController(this);
    /**
     * Overlays here only receive taps: the view has no drawing code, so no overlay's draw method
     * is called, unlike the real MapView, which draws each overlay.
     */
    private final List<Overlay> overlays = new ArrayList<>();
    private final Projection projection = new LinearProjection();
    private GeoPoint center = new GeoPoint(0, 0);
    private int zoomLevel = MIN_ZOOM;
    private int[] pendingSpanE6;
    private boolean builtInZoomControls;
    private boolean satellite;

    public static class LayoutParams extends ViewGroup.LayoutParams {
        public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        public GeoPoint point;
        public int x;
        public int y;
        public int alignment;

        public LayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment) {
            super(width, height);
            this.point = point;
            this.x = x;
            this.y = y;
            this.alignment = alignment;
        }
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setClickable(true);
    }

    public MapController getController() {
        return controller;
    }

    public final List<Overlay> getOverlays() {
        return overlays;
    }

    public Projection getProjection() {
        return projection;
    }

    public GeoPoint getMapCenter() {
        return center;
    }

    public int getLatitudeSpan() {
        return (int) (getHeight() / pixelsPerDegree() * 1E6);
    }

    public int getLongitudeSpan() {
        return (int) (getWidth() / pixelsPerDegree() * 1E6);
    }

    /**
     * Only records the flag, and no zoom controls ever appear, unlike the real view.
     */
    public void setBuiltInZoomControls(boolean on) {
        builtInZoomControls = on;
    }

    public void setSatellite(boolean on) {
        satellite = on;
        invalidate();
    }

    int setZoom(int level) {
        zoomLevel = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, level));
        pendingSpanE6 = null;
        mapChanged();
        return zoomLevel;
    }

    void setCenter(GeoPoint point) {
        center = point;
        mapChanged();
    }

    /** The largest zoom level at which the view shows the spans; applied once the view has a size. */
    void zoomToSpan(int latSpanE6, int lonSpanE6) {
        if (getWidth() == 0 || getHeight() == 0) {
            pendingSpanE6 = new int[]{latSpanE6, lonSpanE6};
            return;
        }
        int level = MAX_ZOOM;
        while (level > MIN_ZOOM && (getHeight() / pixelsPerDegree(level) * 1E6 < Math.abs(latSpanE6)
                || getWidth() / pixelsPerDegree(level) * 1E6 < Math.abs(lonSpanE6))) {
            level--;
        }
        setZoom(level);
    }

    private double pixelsPerDegree() {
        return pixelsPerDegree(zoomLevel);
    }

    private static double pixelsPerDegree(int level) {
        return 256.0 * (1 << level) / 360.0;
    }

    private void mapChanged() {
        requestLayout();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (pendingSpanE6 != null && w > 0 && h > 0) {
            int[] span = pendingSpanE6;
            pendingSpanE6 = null;
            zoomToSpan(span[0], span[1]);
        }
    }

    /**
     * Only a finger lifting counts, as a tap passed to the overlays, and every event is consumed;
     * the real view also pans and zooms on drags and pinches, which do nothing here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            GeoPoint point = projection.fromPixels((int) event.getX(), (int) event.getY());
            for (int i = overlays.size() - 1; i >= 0; i--) {
                if (overlays.get(i).onTap(point, this)) {
                    break;
                }
            }
            performClick();
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Point pixel = new Point();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (params instanceof LayoutParams && ((LayoutParams) params).point != null) {
                LayoutParams mapParams = (LayoutParams) params;
                projection.toPixels(mapParams.point, pixel);
                int left = pixel.x + mapParams.x;
                int top = pixel.y + mapParams.y;
                int horizontal = mapParams.alignment & Gravity.HORIZONTAL_GRAVITY_MASK;
                int vertical = mapParams.alignment & Gravity.VERTICAL_GRAVITY_MASK;
                if (horizontal == Gravity.CENTER_HORIZONTAL) {
                    left -= width / 2;
                } else if (horizontal == Gravity.RIGHT) {
                    left -= width;
                }
                if (vertical == Gravity.CENTER_VERTICAL) {
                    top -= height / 2;
                } else if (vertical == Gravity.BOTTOM) {
                    top -= height;
                }
                child.layout(left, top, left + width, top + height);
            } else {
                child.layout(0, 0, r - l, b - t);
            }
        }
    }

    private final class LinearProjection implements Projection {
        @Override
        public Point toPixels(GeoPoint in, Point out) {
            if (out == null) {
                out = new Point();
            }
            double ppd = pixelsPerDegree();
            out.x = (int) Math.round(getWidth() / 2.0 + (in.getLongitudeE6() - center.getLongitudeE6()) / 1E6 * ppd);
            out.y = (int) Math.round(getHeight() / 2.0 - (in.getLatitudeE6() - center.getLatitudeE6()) / 1E6 * ppd);
            return out;
        }

        @Override
        public GeoPoint fromPixels(int x, int y) {
            double ppd = pixelsPerDegree();
            int latitudeE6 = center.getLatitudeE6() - (int) Math.round((y - getHeight() / 2.0) / ppd * 1E6);
            int longitudeE6 = center.getLongitudeE6() + (int) Math.round((x - getWidth() / 2.0) / ppd * 1E6);
            return new GeoPoint(latitudeE6, longitudeE6);
        }
    }
}
