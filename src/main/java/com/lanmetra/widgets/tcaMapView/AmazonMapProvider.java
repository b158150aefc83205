/*
 * Adapts a com.amazon.geo.maps MapView to the TCAMapView.MapProvider interface, so TCAMapView can
 * drive it without knowing the map library. Degree coordinates from Location and MapViewOptions
 * become the library's integer microdegree GeoPoints by multiplying by 1,000,000 and truncating.
 * setLocationPins stores the pin list and replaces every overlay with a fresh PinOverlay, which
 * reads that same list to build its items. Taps and focus changes in the overlay update the
 * selection and are reported through the registered SelectionListener.
 */
package com.lanmetra.widgets.tcaMapView;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import com.amazon.geo.maps.GeoPoint;
import com.amazon.geo.maps.ItemizedOverlay;
import com.amazon.geo.maps.MapController;
import com.amazon.geo.maps.MapView;
import com.amazon.geo.maps.OverlayItem;
import com.lanmetra.thechurchapp.handlers.location.Location;

import java.util.List;

public class AmazonMapProvider extends MapView implements TCAMapView.MapProvider {
    /**
     * Pin list shared with PinOverlay; positions in it are the pin indexes used by selectPin,
     * getPinPoint and the selection listener.
     */
    private List<Location> pins = null;
    private MapViewOptions options;
    private Drawable pinDrawable;
    private TCAMapView.SelectionListener selectionListener = null;
    /**
     * Null until the first setLocationPins, then rebuilt on each call.
     */
    private PinOverlay pinOverlay = null;

    /**
     * Fills its parent with zoom controls off. When options is null the map keeps the library's
     * default zoom and center, and pinDrawable stays null.
     */
    AmazonMapProvider(Context context, MapViewOptions options){
        super(context, null);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setFocusable(false);
        setBuiltInZoomControls(false);
        if (null != options){
            int amazonZoom = zoomLevel(options.zoom);
            final MapController ctrl = getController();
            ctrl.setZoom(amazonZoom);
            // E.g. the default center 40.5, -95.5 becomes GeoPoint(40500000, -95500000).
            ctrl.setCenter(new GeoPoint((int) (options.centerLatitude * 1000000), (int) (options.centerLongitude * 1000000)));
            setSatellite(options.satellite);
            pinDrawable = options.pinDrawable;
        }
        // Kept so onResume can reapply the satellite setting.
        this.options = options;
    }

    /**
     * The cast truncates toward zero, so anything finer than a microdegree is dropped.
     */
    private GeoPoint toGeoPoint(Location location){
        return new GeoPoint((int) (location.getLatitude() * 1000000), (int) (location.getLongitude() * 1000000));
    }

    /**
     * Maps the shared zoom scale with zoom*11/12 + 4, capped at 21 and then truncated. The default
     * 2.0 gives 5.83, so 5; 18.0 gives 20.5, so 20; from about 18.55 upward the cap of 21 applies.
     * There is no lower bound, so 0 gives 4.
     */
    private int zoomLevel(float zoom){
        return (int)Math.min(zoom*11.0f/12+4, 21.0f);
    }

    /**
     * Reads the field once, so the null check and the call see the same listener.
     */
    private void notifySelection(int index) {
        TCAMapView.SelectionListener listener = selectionListener;
        if (null != listener) listener.onSelectionChanged(index);
    }

    @Override
    public void selectPin(int pin){
        // Redraws so the change of focused pin shows at once.
        pinOverlay.selectItem(pin);
        invalidate();
    }

    @Override
    public void panBy(int overageX, int overageY){
        // Microdegrees per pixel: dX is the latitude span over the view height and is applied to
        // the vertical overage. E.g. a 1,000,000 span over 500 px gives 2000 per pixel.
        double dX = (double) getLatitudeSpan() / getHeight();
        double dY = (double) getLongitudeSpan() / getWidth();
        GeoPoint centerLoc = getMapCenter();
        // Screen y grows downward while latitude grows northward, so a positive overageY moves the
        // center south and a positive overageX moves it east. With 2000 per pixel, overageY 10
        // lowers the latitude by 20000.
        int lat = centerLoc.getLatitudeE6() - (int) (overageY * dX);
        int lon = centerLoc.getLongitudeE6() + (int) (overageX * dY);
        GeoPoint targetLoc = new GeoPoint(lat, lon);
        final MapController ctrl = getController();
        ctrl.animateTo(targetLoc);
    }

    @Override
    public void zoomToBounds(double minLatitude, double minLongitude, double maxLatitude, double maxLongitude) {
        MapController ctrl = getController();
        // Centers on the box midpoint in microdegrees; e.g. latitudes 40.0 and 41.0 give 40500000.
        GeoPoint target = new GeoPoint((int)((maxLatitude+minLatitude)*1000000/2), (int)((maxLongitude+minLongitude)*1000000/2));
        ctrl.animateTo(target);
        int latDiff = (int)((maxLatitude-minLatitude)*1000000);
        int lonDiff = (int)((maxLongitude-minLongitude)*1000000);
        // zoomToSpan chooses a level that fits both spans; e.g. 1.0 degree of latitude is a span
        // of 1000000.
        ctrl.zoomToSpan(latDiff, lonDiff);
        invalidate();
    }

    @Override
    public void setCenterZoom(double lat, double lon, float zoom) {
        final MapController ctrl = getController();
        // Uses the same zoom mapping as the constructor.
        ctrl.setZoom(zoomLevel(zoom));
        ctrl.setCenter(new GeoPoint((int) (lat * 1000000), (int) (lon * 1000000)));
        invalidate();
    }

    @Override
    public Point getPinPoint(int pin) {
        Point rc = null;
        // An out-of-range index yields null, which TCAMapView.panToPinVisible treats as nothing to
        // pan.
        if (pin >= 0 && pin< pins.size()) {
            Location loc = pins.get(pin);
            GeoPoint centerloc = getMapCenter();
            // Finds the top-left corner of the view in microdegrees: top is the north edge and
            // left the west edge.
            int top = centerloc.getLatitudeE6()+(getLatitudeSpan()/2);
            int left = centerloc.getLongitudeE6()-(getLongitudeSpan()/2);
            // Offsets grow southward and eastward, matching the screen's downward and rightward
            // axes.
            int newLatOffset = top - (int)(loc.getLatitude()*1000000);
            int newLonOffset = (int)(loc.getLongitude()*1000000) - left;
            double latDiff = (double) getLatitudeSpan() / getHeight(); //Precision loss, but will still be sufficient for now.
            double lonDiff = (double) getLongitudeSpan() / getWidth();

            // Linear projection from microdegrees to pixels; e.g. a pin 5000 microdegrees below
            // the top edge at 2000 per pixel lands at y = 2.
            rc = new Point((int) (newLonOffset/lonDiff), (int) (newLatOffset/latDiff));
        }
        return rc;
    }

    @Override
    public boolean isReady() {
        // The view is usable once constructed, so it always reports ready.
        return true;
    }

    @Override
    public MapViewOptions getRetainedMapViewOptions() {
        // Retains nothing, so BaseMapController.onDestroyView stores null and the next
        // createMapView uses its caller's options.
        return null;
    }

    @Override
    public void onResume() {
        setSatellite(options.satellite);
        requestLayout();
    }

    @Override
    public void setLocationPins(List<Location> pins) {
        this.pins = pins;
        // populate, reached through refresh, asks size and createItem for each pin and reads
        // this.pins, so the field must be assigned first.
        pinOverlay = new PinOverlay();
        pinOverlay.refresh();

        List mapOverlays = getOverlays();
        // Clearing first leaves the new pin overlay as the map's only overlay.
        mapOverlays.clear();
        mapOverlays.add(pinOverlay);

        invalidate();
    }

    @Override
    public void setOnSelectionChangedListener(TCAMapView.SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    ////////////////////////////////////////////////////////////
    //// Overlay implementation that manages the map pins.
    private class PinOverlay extends ItemizedOverlay<OverlayItem> implements ItemizedOverlay.OnFocusChangeListener {
        /**
         * The shared pinDrawable is the default marker, anchored bottom-center so the pin's tip
         * sits on the coordinate. The overlay listens to its own focus changes.
         */
        public PinOverlay(){
            super(ItemizedOverlay.boundCenterBottom(pinDrawable));
            setOnFocusChangeListener(this);
        }

        public void refresh(){
            populate();
        }

        /**
         * A negative index clears the focus.
         */
        public void selectItem(int index) {
            selectedIndex = index;
            setFocus((index < 0 ? null : getItem(index)));
        }

        /**
         * Called by populate for each index below size(). Each item gets the location's title, its
         * second address line as the snippet, and its own bottom-centered marker when the location
         * supplies one.
         */
        @Override
        protected OverlayItem createItem(int i) {
            OverlayItem rc = null;
            // Returns null while no list is set; size() reports 0 in that case.
            if (null != pins) {
                Location location = pins.get(i);
                GeoPoint loc = toGeoPoint(location);
                rc = new OverlayItem(loc, location.title, location.getAddressLine(1));
                Drawable pin = location.getMapPin();
                if (null != pin){
                    rc.setMarker(ItemizedOverlay.boundCenterBottom(pin));
                }
            }
            return rc;
        }

        /**
         * When the library drops focus while a pin is selected, focus is put back on that pin.
         * selectItem(-1) sets selectedIndex before clearing focus, so that clear is not undone
         * here.
         */
        public void onFocusChanged(ItemizedOverlay itemizedOverlay, OverlayItem overlayItem) {
            if (null == overlayItem && selectedIndex >= 0){
                selectItem(selectedIndex);
            }
        }

        /**
         * Set by the per-item onTap during super.onTap, so the outer onTap can tell whether any
         * pin was hit.
         */
        private boolean tapHandled = false;
        /**
         * -1 means no pin is selected.
         */
        private int selectedIndex = -1;
        /**
         * A tap on a pin selects it, reports its index and returns true.
         */
        protected boolean onTap(int i) {
            Location location = pins.get(i);
            selectItem(i);
            notifySelection(i);
            return tapHandled = true;
        }
        @Override
        public boolean onTap(GeoPoint geoPoint, MapView mapView) {
            tapHandled = false;
            boolean rc = super.onTap(geoPoint, mapView);
            if (!tapHandled) {
                selectItem(-1);
                notifySelection(-1);
            }
            return rc;
        }
        public int size(){
            return (null == pins) ? 0 : pins.size();
        }
    }
}
