/*
 * FrameLayout that wraps a single map provider view, chosen at construction from the current
 * location provider, and gives pins, bounds, selection, panning and lifecycle a
 * provider-independent API. Construction creates a default pin drawable when none is given,
 * derives pin margins from its size, and adds the provider's view as a child. With no usable
 * provider the view reports GONE and the map calls do nothing. setLocationPins computes padded
 * bounds for applyBounds and hands the pins to the provider. Lifecycle calls other than resume are
 * forwarded only when the current provider is GOOGLE, by casting to GoogleMapProvider.
 */
package com.lanmetra.widgets.tcaMapView;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.StateSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.handlers.common.HandlerMapActivity;
import com.lanmetra.thechurchapp.handlers.location.Location;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.LocationUtil;
import com.lanmetra.util.ImageUtil;
import com.lanmetra.util.cache.LocalCache;

import java.util.List;

public class TCAMapView extends FrameLayout {
    /**
     * Null when getValidMapProvider returns neither GOOGLE nor AMAZON; the methods below check for
     * that.
     */
    protected MapProvider provider = null;

    /**
     * Min starts above max so that the first location replaces each extreme in setupMapBounds.
     */
    protected double minLatitude = 80;
    protected double minLongitude = 180;
    protected double maxLatitude = -80;
    protected double maxLongitude = -180;
    /**
     * Pixel margins that keep a whole pin inside a visible rect in panToPinVisible; set from the
     * pin drawable in createProvider and left at 0 when there is none.
     */
    protected int pinBottomOffset = 0;
    protected int pinSideOffset = 0;
    protected int pinTopOffset = 0;
    /**
     * At most one ratio is non-zero, because each setter clears the other; onMeasure derives one
     * dimension from the other using it.
     */
    protected float heightRatio = 0;
    protected float widthRatio = 0;
    /**
     * Radius for onDraw's rounded clip.
     */
    private float cornerRadius;

    public TCAMapView(Context context, MapViewOptions options){
        super(context);
        createProvider(options);
    }

    //////////////////////////////////////////////////
    // Map providers.
    private void createProvider(MapViewOptions options){
        // Mutates the caller's options, so the provider receives the generated drawable too.
        if (null == options.pinDrawable) {
            options.pinDrawable = createPinDrawable();
        }
        if (null != options.pinDrawable){
            // The pin is anchored at its bottom center, so most of its height rises above the
            // point. E.g. a 40 px tall, 30 px wide pin gives bottom 20, top 60 and side 60.
            pinBottomOffset = (int) (options.pinDrawable.getIntrinsicHeight() * 0.5);
            pinTopOffset = (int) (options.pinDrawable.getIntrinsicHeight() * 1.5);
            pinSideOffset = options.pinDrawable.getIntrinsicWidth() * 2;
        }
        // Any result other than GOOGLE or AMAZON leaves provider null.
        LocationUtil.LocationProvider rc = getValidMapProvider();
        if (rc == LocationUtil.LocationProvider.GOOGLE){
            provider =  new GoogleMapProvider(getContext(), options);
        } else if (rc == LocationUtil.LocationProvider.AMAZON){
            provider =  new AmazonMapProvider(getContext(), options);
        }
        if (null != provider) {
            // Each provider is a View; the child copies this view's current enabled and clickable
            // state, and the setEnabled and setClickable overrides keep the two in step.
            View v = (View)provider;
            v.setEnabled(isEnabled());
            v.setClickable(isClickable());
            addView(v);
        }
    }

    /**
     * Checks if the app supports the current map provider. Enforces the app restriction that only HandlerMapActivity classes
     * can display amazon maps (ie, if the current provider is Amazon, we need to be in a HandlerMapActivity, or we'll return NONE).
     */
    private LocationUtil.LocationProvider getValidMapProvider() {
        LocationUtil.LocationProvider currentProvider = LocationUtil.getCurrentProvider();
        if (currentProvider == LocationUtil.LocationProvider.AMAZON
                && ! (getContext() instanceof HandlerMapActivity)) {
            return LocationUtil.LocationProvider.NONE;
        }
        return currentProvider;
    }

    /**
     * Strip out our locations, compute our bounds, and add some padding.
     */
    private void setupMapBounds(List<Location> locations){
        // A null list keeps the previous bounds.
        if (null != locations){
            // Resets to inverted extremes so only the new locations define the box; an empty list
            // leaves them inverted.
            minLatitude = 80;
            minLongitude = 180;
            maxLatitude = -80;
            maxLongitude = -180;
            for (Location location : locations) {
                minLatitude = Math.min(minLatitude, location.getLatitude());
                maxLatitude = Math.max(maxLatitude, location.getLatitude());
                minLongitude = Math.min(minLongitude, location.getLongitude());
                maxLongitude = Math.max(maxLongitude, location.getLongitude());
            }
            // Pads each side by 0.005 degrees so edge pins are not on the border; e.g. one pin at
            // 40.0, -95.0 gives latitudes 39.995 to 40.005 and longitudes -95.005 to -94.995.
            minLatitude -= 0.005;
            maxLatitude += 0.005;
            minLongitude -= 0.005;
            maxLongitude += 0.005;
        }
    }
    /**
     * Builds a two-state pin that shows the selected image when focused and the default image
     * otherwise, each with the cached logo drawn over it. It returns null when there is no logo
     * and either pin bitmap is missing.
     */
    public Drawable createPinDrawable(){
        Resources res = TheChurchApp.getAppContext().getResources();
        StateListDrawable pinImageStateList = new StateListDrawable();

        //Default drawables
        Drawable d = ContextCompat.getDrawable(TheChurchApp.getAppContext(), R.drawable.icon_map_pin);
        Drawable defDrawable = d;
        d = ContextCompat.getDrawable(TheChurchApp.getAppContext(), R.drawable.icon_map_pin_selected);
        Drawable selDrawable = d;
        int defWidth = defDrawable.getIntrinsicWidth();
        int defHeight = defDrawable.getIntrinsicHeight();
        // The logo box is 0.6154 of the pin's size in each dimension; e.g. a 52x65 pin gives
        // 32x40.
        int logoWidth = (int) (defWidth * 0.6154f);
        int logoHeight = (int) (defHeight * 0.6154f);
        // The logo comes from the cache under the key logo_loader, requested at the logo width and
        // scaled to the logo box.
        Bitmap logoBm = ImageUtil.BitmapTasks.scaleBitmap(LocalCache.getCachedBitmap("logo_loader", logoWidth),logoWidth,logoHeight,true);
        Bitmap defBm = ImageUtil.BitmapTasks.drawableToBitmap(defDrawable, -1, -1, false);
        Bitmap selBm = ImageUtil.BitmapTasks.drawableToBitmap(selDrawable, -1, -1, false);

        if (null == logoBm && (null == defBm || null == selBm)){
            return null;
        }

        //Tint the default & selected drawables with the logo
        if (null != logoBm){
            // Centers the logo horizontally. The top margin is half the leftover height, capped at
            // the side margin; for a 52x65 pin with a 32 px logo, left is 10 and top is min(12,
            // 10) = 10.
            int logoLeft = (defWidth - logoBm.getWidth())/2;
            int logoTop = Math.min((int)(defHeight*(1f-0.6154f)*0.5), logoLeft);
            Rect logoRect = new Rect(logoLeft, logoTop, logoBm.getWidth()+logoLeft, logoBm.getHeight()+logoTop);
            defBm = ImageUtil.BitmapTasks.tintBitmap(defBm, logoBm, logoRect, 0x90FFFFFF);
            selBm = ImageUtil.BitmapTasks.tintBitmap(selBm, logoBm, logoRect, 0xFFFFFFFF);
        }
        defDrawable = new BitmapDrawable(res,defBm);
        selDrawable = new BitmapDrawable(res,selBm);
        // StateListDrawable uses the first entry that matches, and the wildcard matches every
        // state, so the focused entry must come first.
        pinImageStateList.addState(new int[]{android.R.attr.state_focused},selDrawable);
        pinImageStateList.addState(StateSet.WILD_CARD,defDrawable);
        return pinImageStateList;
    }

    ///////////////////////////////////////////////////////////////////////
    // Pans the map so that the given pin fits inside the closest of the given rects.
    public void panToPinVisible(int pin, List<Rect>ar){
        // Nothing happens without a provider, a rect list, or a screen point for the pin.
        if (null != provider && null != ar){
            Point p = provider.getPinPoint(pin);
            if (null != p){
                int bestOverageX = 0;
                int bestOverageY = 0;
                int bestOverage = Integer.MAX_VALUE;
                for (Rect r : ar) {
                    // The overage on each axis is how far the pin must move to sit inside the rect
                    // shrunk by the pin margins: positive means the pin must move right or down,
                    // negative left or up, and 0 that it already fits. E.g. left 0, right 400,
                    // side 60, x 30 gives min(30, 310) = 30.
                    int overageX = Math.min(Math.max(0, (r.left + pinSideOffset) - p.x), (r.right - pinSideOffset) - p.x);
                    int overageY = Math.min(Math.max(0, (r.top + pinTopOffset) - p.y), (r.bottom - pinBottomOffset) - p.y);
                    int overage = Math.abs(overageX) + Math.abs(overageY);
                    // The rect that needs the smallest total move wins; on a tie the earlier rect
                    // is kept.
                    if (overage < bestOverage) {
                        bestOverage = overage;
                        bestOverageX = overageX;
                        bestOverageY = overageY;
                    }
                    Log.d("TCAMapView","pX="+p.x+" pY="+p.y+" rect="+r.toString()+" overageX="+overageX+" overageY="+overageY);
                }
                if (0 != bestOverageX || 0 != bestOverageY) {
                    // Negated because panBy moves the map center, and moving the center the
                    // opposite way moves the pin by the overage. In AmazonMapProvider an overageX
                    // of 30 becomes panBy(-30, …), which shifts the center west so the pin moves
                    // 30 px right.
                    provider.panBy(-bestOverageX, -bestOverageY);
                }
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////
    // Generic map interface
    public boolean isProviderReady(){
        return null != provider && provider.isReady();
    }

    public void setCenter(double lat, double lon, float zoom){
        if (null != provider){
            provider.setCenterZoom(lat, lon, zoom);
        }
    }

    //////////////////////////////////////////////
    // These are used to manage the lifecycle of google's MapViews.
    public void restoreMapState(Bundle mapSavedState) {
        // Forwarded only when the current provider is GOOGLE, the case in which createProvider
        // builds a GoogleMapProvider.
        LocationUtil.LocationProvider rc = LocationUtil.getCurrentProvider();
        if (rc == LocationUtil.LocationProvider.GOOGLE){
            if (null != provider) ((GoogleMapProvider)provider).onCreate(mapSavedState);
        }
    }
    public void destroyMap(){
        LocationUtil.LocationProvider rc = LocationUtil.getCurrentProvider();
        if (rc == LocationUtil.LocationProvider.GOOGLE){
            if (null != provider) ((GoogleMapProvider)provider).onDestroy();
        }
    }

    /**
     * Return the provider's map options so that they can be retained.
     *
     * @return The MapViewOptions of the provider, or null if there is no provider or it retains none.
     */
    public MapViewOptions getRetainedMapViewOptions(){
        MapViewOptions rc = null;
        if (null != provider) {
             rc = provider.getRetainedMapViewOptions();
        }
        return rc;
    }

    /**
     * Reports GONE while there is no map provider.
     */
    @Override
    public int getVisibility() {
        return (null != provider) ? super.getVisibility() : View.GONE;
    }

    public void lowMemoryMap(){
        LocationUtil.LocationProvider rc = LocationUtil.getCurrentProvider();
        if (rc == LocationUtil.LocationProvider.GOOGLE){
            if (null != provider) ((GoogleMapProvider)provider).onLowMemory();
        }
    }
    public void pauseMap(){
        LocationUtil.LocationProvider rc = LocationUtil.getCurrentProvider();
        if (rc == LocationUtil.LocationProvider.GOOGLE){
            if (null != provider) ((GoogleMapProvider)provider).onPause();
        }
    }
    public void resumeMap(){
        // Unlike the other lifecycle calls this reaches any provider; AmazonMapProvider uses it to
        // reapply satellite mode.
        if (null != provider) provider.onResume();
    }

    public void saveMapState(Bundle mapState) {
        LocationUtil.LocationProvider rc = LocationUtil.getCurrentProvider();
        if (rc == LocationUtil.LocationProvider.GOOGLE){
            if (null != provider) ((GoogleMapProvider)provider).onSaveInstanceState(mapState);
        }
    }

    public void selectPin(int index){
        if (null != provider){
            provider.selectPin(index);
        }
    }

    /**
     * Apply the bounds to the view.
     */
    public void applyBounds(){
        // Uses the bounds last computed by setLocationPins.
        if (null != provider){
            provider.zoomToBounds(minLatitude, minLongitude, maxLatitude, maxLongitude);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Clips the children to a rounded rectangle. onDraw runs only after setCornerRadius has
        // enabled drawing with a positive radius. If clipPath throws, the exception is logged and
        // drawing goes on unclipped.
        try {
            Path path = new Path();
            path.addRoundRect(
                    new RectF(0, 0, this.getWidth(), this.getHeight()),
                    cornerRadius,
                    cornerRadius,
                    Path.Direction.CW);
            canvas.clipPath(path);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // heightRatio makes the height an exact fraction of the offered width; e.g. 0.5 with an
        // 800 px width gives a 400 px height. widthRatio does the reverse from the height, and a
        // ratio of 0 leaves both specs unchanged.
        if (heightRatio > 0){
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int)(heightRatio*(float)MeasureSpec.getSize(widthMeasureSpec)), MeasureSpec.EXACTLY );
        } else if (widthRatio > 0){
            widthMeasureSpec = MeasureSpec.makeMeasureSpec((int)(widthRatio*(float)MeasureSpec.getSize(heightMeasureSpec)), MeasureSpec.EXACTLY );
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        if (null != provider) ((View)provider).setClickable(clickable);
    }

    public void setCornerRadius(float cornerRadius){
        setWillNotDraw(cornerRadius <= 0f);
        this.cornerRadius = cornerRadius;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (null != provider) ((View)provider).setEnabled(enabled);
    }

    public void setHeightRatio(float heightRatio) {
        // Negative values become 0, which turns the ratio off.
        this.heightRatio = Math.max(heightRatio, 0);
        this.widthRatio = 0;
    }

    public void setLocationPins(List<Location> pins){
        // Bounds are computed even without a provider; the map does not move until applyBounds.
        setupMapBounds(pins);
        if (null != provider) provider.setLocationPins(pins);
    }

    public void setOnSelectionChangedListener(SelectionListener listener){
        if (null != provider){
            // Without a provider the listener is dropped, not kept for later.
            provider.setOnSelectionChangedListener(listener);
        }
    }

    public void setWidthRatio(float widthRatio) {
        this.heightRatio = 0;
        this.widthRatio = Math.max(widthRatio, 0);
    }

    //////////////////////////////////////////////
    // Interface definitions.

    public interface MapProvider {
        void selectPin(int pin);

        /**
         * Moves the view by a pixel offset; TCAMapView.panToPinVisible passes the negated overage.
         */
        void panBy(int overageX, int overageY);

        /**
         * Bounds are in degrees.
         */
        void zoomToBounds(double minLatitude, double minLongitude, double maxLatitude, double maxLongitude);

        /**
         * zoom is on the shared scale, which each provider converts to its own levels.
         */
        void setCenterZoom(double lat, double lon, float zoom);

        /**
         * Return the screen point corresponding to a given pin's coordinates
         * @param pin pin index
         * @return Point of the pin on the view, or null if not available
         */
        Point getPinPoint(int pin);

        boolean isReady();

        MapViewOptions getRetainedMapViewOptions();

        /**
         * Called by TCAMapView.resumeMap for every provider, whatever the current provider is.
         */
        void onResume();

        void setLocationPins(List<Location> pins);

        void setOnSelectionChangedListener(SelectionListener selectionListener);
    }
    public interface SelectionListener{
        /**
         * index is a position in the list given to setLocationPins; AmazonMapProvider reports -1
         * when the selection is cleared.
         */
        public void onSelectionChanged(int index);
    }

}
