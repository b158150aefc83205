/*
 * Builds the detail screen for one Location: a map showing its pin, its title and one-line address
 * with a directions button, then an address row and one row per field item. This object is the
 * click listener for the directions button and for item rows. The button opens a maps URI, and a
 * row with a target runs its navigation handler. Clicks only work after createView has built the
 * views.
 */
package com.lanmetra.thechurchapp.handlers.location;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;

import com.lanmetra.thechurchapp.dataObjects.FieldItem;
import com.lanmetra.thechurchapp.handlers.browser.ExternalBrowserHandler;
import com.lanmetra.thechurchapp.handlers.browser.InternalBrowserHandler;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.handlers.system.PhoneHandler;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.StringUtils;
import com.lanmetra.util.ViewUtils;
import com.lanmetra.widgets.TypefaceTextView;
import com.lanmetra.widgets.tcaMapView.BaseMapController;
import com.lanmetra.widgets.tcaMapView.MapViewOptions;

import java.util.Arrays;
import java.util.List;

public class LocationDetailMapController extends BaseMapController implements View.OnClickListener{

    /**
     * Used to inflate layouts, read the screen orientation and start activities.
     */
    private Context context;
    private Location location;

    public LocationDetailMapController(Location location, Context context) {
        super(context);
        this.location = location;
        this.context = context;
    }

    /**
     * Nothing to start; the whole view is built in createView.
     */
    @Override
    public void onStart() {
    }


    @Override
    public View createView() {
        // The map, the info section and then the rows are added in that order into one inflated
        // layout.
        View detailView = ViewUtils.inflateView(R.layout.location_detail, null, context);

        addMapView(detailView);
        addInfoSection(detailView);
        addFieldItemViews(detailView);

        return detailView;
    }

    private void addMapView(View view) {

        // Set up map view options
        MapViewOptions mapViewOptions = new MapViewOptions();

        // Shift the center a bit so the location pin sits down and to the right of center.
        mapViewOptions.centerLatitude = location.getLatitude() + .001;
        // Example: a pin at 40.0, -80.0 gives a center of 40.001, -80.0075.
        mapViewOptions.centerLongitude = location.getLongitude() -.0075;
        mapViewOptions.zoom = 14;

        createMapView(mapViewOptions);

        mapView.setEnabled(false);
        // The map is disabled and carries exactly one pin, this location.
        mapView.setLocationPins(Arrays.asList(location));

        // Portrait uses a height ratio of 0.5625 (9/16); landscape sets a width ratio of 0.7
        // instead.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mapView.setHeightRatio(.5625f);
        } else {
            mapView.setWidthRatio(.7f);
        }

        ((ViewGroup)view.findViewById(R.id.mapContainer)).addView(mapView, 0);
    }

    /**
     * The address here uses the single-line format, and the directions button routes to onClick.
     */
    private void addInfoSection(View view) {
        View infoContainer = view.findViewById(R.id.infoContainer);
        ViewUtils.setText(infoContainer, R.id.title, location.title, true);
        ViewUtils.setText(infoContainer, R.id.address, location.getCompleteAddress(), true);
        infoContainer.findViewById(R.id.directions).setOnClickListener(this);
    }

    /**
     * Adds a non-clickable "Location" row with the multi-line address, selectable for copying; it
     * is skipped when there is no location or no address.
     */
    private void addAddressItem(View view) {
        if (location == null) return;
        String address;
        // getDisplayAddress returns null when all three address lines trim to empty.
        if ((address = location.getDisplayAddress()) == null) return;
        ViewGroup itemsContainer = (ViewGroup)view.findViewById(R.id.itemsContainer);
        ViewGroup detailItem = (ViewGroup)ViewUtils.inflateView(R.layout.detail_item, null, context);
        ViewUtils.setText(detailItem, R.id.title, "Location", false);
        TypefaceTextView subtitle = (TypefaceTextView) detailItem.findViewById(R.id.subtitle);
        if (subtitle != null) {
            subtitle.setText(address);
            subtitle.setTextIsSelectable(true);
        }
        itemsContainer.addView(detailItem);
    }

    /**
     * The address row always comes first, followed by the field items in list order.
     */
    private void addFieldItemViews(View view) {
        // Add default location item with address
        addAddressItem(view);
        
        final ViewGroup itemsContainer = (ViewGroup)view.findViewById(R.id.itemsContainer);
        List<FieldItem> items = location.getItems();
        
        if(items != null) {


            // Add a detail item for each of our items
            for(FieldItem item : items) {
                // Configure view from item and add it to the container
                View detailItem = ViewUtils.inflateView(R.layout.detail_item, null, context);
                ViewUtils.setText(detailItem, R.id.title, item.getName(), false);
                ViewUtils.setText(detailItem, R.id.subtitle, item.subtitle, false);
                // Items with a null or empty subtitle have their title view hidden.
                if(StringUtils.isNullOrEmpty(item.subtitle))
                    ViewUtils.hideView(detailItem, R.id.title);
                
                NavigationHandler itemTarget = item.getNavigationHandler();
                
                // Make the item clickable if there is a target for it
                if(itemTarget != null) {
                    // The tag carries the FieldItem so onClick can get its handler back; rows
                    // without a target get neither tag nor listener.
                    detailItem.setTag(item);
                    detailItem.setClickable(true);
                    detailItem.setOnClickListener(this);

                    TypefaceTextView subtitle = (TypefaceTextView)detailItem.findViewById(R.id.subtitle);
                    // Opaque blue marks the row as tappable.
                    subtitle.setTextColor(0XFF1D8DFE);
                    // Browser and phone targets are kept to one line with a horizontal fade, so
                    // long URLs or numbers don't wrap.
                    if (itemTarget instanceof ExternalBrowserHandler || itemTarget instanceof InternalBrowserHandler || itemTarget instanceof PhoneHandler) {
                        subtitle.setSingleLine(true);
                        subtitle.setFadingEdge(TypefaceTextView.FadingEdge.HORIZONTAL);
                    }
                }

                itemsContainer.addView(detailItem);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Views are told apart by id: the directions button or an item row.
        int id = v.getId();
        switch(id) {
            case R.id.directions:
                // getGoogleMapsUri picks its query parameters by whether the device has a last
                // location and whether this location has coordinates.
                Intent intent = new Intent(Intent.ACTION_VIEW, location.getGoogleMapsUri());
                context.startActivity(intent);
                break;
            case R.id.detailItem:
                // A missing tag or handler makes the click do nothing.
                FieldItem item = (FieldItem)v.getTag();
                NavigationHandler navigationHandler = null;
                if(item != null) {
                    navigationHandler = item.getNavigationHandler();
                    if(navigationHandler != null)
                        navigationHandler.navigate(context);
                }
                break;
        }
    }

}
