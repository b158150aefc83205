package com.lanmetra.thechurchapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*
 * This class represents an ItemizedOverlay that will be displayed on top
 * of a MapView.  It is used to add a location marker object to the map and
 * then to display a popup window (obtained by inflating R.layout.locations_map_dialog)
 * in a MapView object when a marker is clicked.  This popup window will also then
 * display information about the location.
 */
public class MapOverlay extends ItemizedOverlay<OverlayItem> {

	private static final String TAG = "MapOverlay"; //tag used for the logger associated with this class

	//keep a list of all marked overlays and the location behind each of them
	private ArrayList<OverlayItem> overlays = new ArrayList<OverlayItem>();
	private HashMap<OverlayItem,Location> locations = new HashMap<OverlayItem, Location>();
	private Context context = null;
	
	//Keep a reference to the view object containing the popup info box
	private ViewGroup popup = null;

	//The image that will be used to mark the location
	private Drawable defaultMarker;
	
	//List constants used to obtain references to XML elements with the locations list dialog (a popup window)
	private static final int LOCATIONS_MAP_DIALOG_LAYOUT = R.layout.locations_map_dialog;
	private static final int LOCATION_ADDRESS = R.id.location_address;
	private static final int LOCATION_NAME = R.id.location_title;
	private static final int LOCATION_DISTANCE = R.id.location_distance;
	
	/*
	 * This constructor creates the ItemizedOverlay to be displayed on the map, adds a marker
	 * image, and remembers the calling context
	 */
	public MapOverlay(Drawable defaultMarker, Context context){
		// boundCenterBottom sets the marker bounds so the bottom centre of the image sits on the
		// coordinate.
		super(ItemizedOverlay.boundCenterBottom(defaultMarker));
		this.context = context;
		this.defaultMarker = defaultMarker;
	}
	
	/*
	 * This public method is used simply iterate over all the locations passed to it
	 * and to add each location to the list of overlays
	 */
	public void addLocations(List<Location> locations){
		for(int i=0;i<locations.size();i++){
			Location l = locations.get(i);
			// GeoPoint takes microdegrees. For example, a latitude of 40.4406 becomes 40440600,
			// and the cast truncates toward zero.
			GeoPoint geoPoint = new GeoPoint(
					(int) (l.getLatitude() * 1E6),
					(int) (l.getLongitude() * 1E6));
			OverlayItem overlay = new OverlayItem(geoPoint, l.name, l.getAddressLine1());
			overlays.add(overlay);
			this.locations.put(overlay, l);
		}
		// populate asks size and createItem for every index, so the overlays list must already
		// hold all items when it runs.
		populate(); //this must be called for the map to repaint with newly added overlays
	}
	
	public int size(){
		return overlays.size();
	}
	
	/*
	 * If the user taps on the map (or touches the display) this method is called.
	 * If the point touched does not contain a map marker, the popup is removed from
	 * the map.  If a location marker is touched, the popup window is shown or refreshed
	 */
	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {
		// The result is true only when a marker was hit, since onTap(int) always returns true.
		boolean result = super.onTap(point, mapView);
		if(result){ //The point tapped was indeed a location, so display a popup
			//get the overlay item that was tapped
			OverlayItem item = getFocus();
			Location location = locations.get(item);
			
			//fall back to the map view's context if none was given
			context = (context == null) ? mapView.getContext() : context;
			
			//now display the popup with the info for the location
			displayLocationPopup(mapView, location);
		}else if(popup != null){ //Scenario where no location has been tapped
			
			//Remove the popup from the view hierarchy if it was added to it
			resetPopup(mapView);
		}
		return result;
	}

	@Override
	protected OverlayItem createItem(int i) {
		OverlayItem overlayItem = null;
		// An index outside the list gives null instead of throwing.
		if(i<overlays.size()) {
			overlayItem = overlays.get(i);
		}
		return overlayItem;
	}
	
	@Override
	protected boolean onTap(int position){
		return true;
	}

	/*
	 * Modify the values/text and associate view listeners with the passed in 
	 * view (obtained by inflating locations_map_dialog.xml).  This is essentially
	 * the map popup that receives focus when the user taps a location marker.
	 */
	private void setupLocationView(View rowView, Location l) {
		l.distanceFromCurrentLocation();
		
		//set the text values of the location
		setTextViewText(rowView, LOCATION_NAME, l.name, l);
		setTextViewText(rowView, LOCATION_ADDRESS, l.getCompleteAddress(), l);
		
		//register click events on the rows
		rowView.setOnClickListener(getOnClickListener(l));
	}
	
	/*
	 * Sets the text of the text view with the given id
	 */
	private void setTextViewText(View rowView, int id, String text, Location l){
		TextView tv;
		tv = (TextView)rowView.findViewById(id);
		tv.setText(text);
	}
	
	/*
	 * When the user taps the location marker, a popup (passed into this method)
	 * will launch and a more detailed view of the location will launch when the user
	 * taps/clicks the popup.
	 */
	private View.OnClickListener getOnClickListener(final Location location){
		// The context is captured when the listener is built, so the popup opens details with
		// whatever context onTap resolved.
		final Context context = this.context;
		return new View.OnClickListener(){
			public void onClick(View v) {
				//The action here is to simply open the LocationDetail view when the user taps on the
				//map popup window
				Intent intent = LocationDetailActivity.getIntentForLocation(context, location);
				context.startActivity(intent);
			}
		};
	}
	
	/*
	 * This is a helper method that will be used to determine the coordinates
	 * for a map popup, with respect to the coordinates of the marker that it
	 * is associated with.
	 */
	private MapView.LayoutParams getPopupPositioning(MapView mapView, Location l){
		//get the height of the actual marker, so we can represent the view that is 
		//its child in a manner where it doesn't cause blocking problems
		int markerHeight = defaultMarker.getIntrinsicHeight();
		
		//return the layout parameters that can be used to set correct view sizing properties
		return new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT,
				l.getGeoPoint(),
				0,
				-markerHeight, //place the popup just above the marker
				MapView.LayoutParams.BOTTOM_CENTER);
	}
	
	private GeoPoint getTargetGeoPointFromProjection(Projection projection, Location l){
		//use the projection of the map view (coordinate system) to obtain the desired coordinates for centering the map
		Point p = new Point();
		projection.toPixels(l.getGeoPoint(), p);
		
		//move the point up by half the height of the popup
		p.offset(0, -(popup.getMeasuredHeight()/2));
		
		return projection.fromPixels(p.x, p.y);
	}
	
	private void resetPopup(MapView mapView){
		// The same popup view is reused for every tap. It is removed before it is added again,
		// because adding a view that already has a parent throws.
		if(popup == null) popup = (ViewGroup)ViewUtil.inflate(LOCATIONS_MAP_DIALOG_LAYOUT, null, context);
		
		//remove the popup from the map view
		mapView.removeView(popup); 		
	}
	
	/*
	 * This is a helper method used to introduce a popup a map
	 */
	private void displayLocationPopup(final MapView mapView, final Location l){
		//remove the previous popup if it existed
		resetPopup(mapView);
		
		//set the layout parameters for the popup, based off of the location
		//of the marker
		popup.setLayoutParams(getPopupPositioning(mapView, l));
		
		//set the view adapter for the popup
		setupLocationView(popup, l);
		
		//after making the popup a child of the mapview, the popup's size and dimensions can
		//be determined, and so the map can be centered appropriately
	    mapView.addView(popup); 	   
	     
	    //measure so the popup's height is known
	    mapView.measure(
	    	View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
	        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
	    
	    //center the map on a point above the marker
	    GeoPoint geoPoint = getTargetGeoPointFromProjection(mapView.getProjection(), l);
	     
	    mapView.getController().animateTo(geoPoint);	
	}
}
