package com.lanmetra.thechurchapp;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.ViewUtil;

import java.util.List;

/*
 * Builds the sections of the locations nearby screen.  Each section holds one location group
 * and gets one row per location in that group.
 */
public class LocationsNearbyAdapter extends ArrayAdapter<LocationGroup> {

	private static final String TAG = "LocationsNearbyAdapter";
	
	/**
	 * Callback for a tapped row. It may be null, and then row clicks do nothing.
	 */
	public interface LocationRowClickHandler {
		public void onLocationClick(Location location);
	}
	
	private static final int SECTION_NAME = R.id.locations_nearby_header_name;
	private static final int SECTION_ROWS = R.id.locations_nearby_rows;
	private static final int LOCATION_ADDRESS = R.id.location_address;
	private static final int LOCATION_NAME = R.id.location_title;
	private static final int LOCATION_DISTANCE = R.id.location_distance;
	private static final int LOCATION_ADDRESS_COLOR = R.color.table_row_alt_text;
	private static final int LOCATION_NAME_COLOR = R.color.table_row_title_text;
	private static final int LOCATION_DISTANCE_COLOR = R.color.bright_blue_text;
	private static final int SELECTED_COLOR = R.color.white;
	private static final int SEPARATOR = R.id.location_separator;
	
	private static final int LOCATION_NEARBY_ROW_LAYOUT = R.layout.locations_nearby_row;
	private static final int LOCATION_NEARBY_SECTION_LAYOUT = R.layout.locations_nearby_section;
	
	private LocationRowClickHandler locationClickHandler;
	private Context context;

	public LocationsNearbyAdapter(Context context, List<LocationGroup> locationGroups){
		// With no handler, rows still highlight on touch, but clicks are ignored.
		this(context, locationGroups, null);
	}
	
	public LocationsNearbyAdapter(Context context, List<LocationGroup> locationGroups, LocationRowClickHandler handler){
		super(context, LOCATION_NEARBY_SECTION_LAYOUT, locationGroups);
		this.context = context;
		this.locationClickHandler = handler;
	}
	
	@Override
	public View getView(int index, View reusableView, ViewGroup parent) {
		//Inflate the view if it's not already been inflated
		if(reusableView==null){
			reusableView = ViewUtil.inflate(LOCATION_NEARBY_SECTION_LAYOUT, null, getContext());
		}
		LocationGroup group = getItem(index);
		if(group!=null){
			setupReusableView(index, reusableView, group);
		}
	    return reusableView;
	}	
	
	protected void setupReusableView(int index, View reusableView, LocationGroup locationGroup) {
	    //set up the section name
		TextView sectionName = (TextView)reusableView.findViewById(SECTION_NAME);
		sectionName.setText(locationGroup.getLocationGroupType().toString());
		
		//now modify the layout that is the table view for this section, first remove anything hanging around
		ViewGroup tableArea = (ViewGroup)reusableView.findViewById(SECTION_ROWS);
		// The list recycles section views, so rows left from the group this view showed before
		// must be cleared before the new group's rows are added.
		tableArea.removeAllViews();
		
		//then for every location, modify and add a location row to the list
		Log.d(TAG, locationGroup.getLocationGroupType().toString()+" has "+Integer.toString(locationGroup.getLocations().size())+" locations");
		int numLocations = locationGroup.getLocations().size();
		for(int i=0;i<numLocations;i++){
			Location l = locationGroup.getLocations().get(i);
			// Only the final row loses its separator. A group with no locations adds no rows at
			// all.
			boolean lastItem = (i==numLocations-1);
			addLocationToContainer(tableArea, l, lastItem);
		}
	}
	private void addLocationToContainer(ViewGroup tableArea, Location l, boolean lastLocation) {
		View rowView = getReusableLocationView(tableArea);
		double distance = l.distanceFromCurrentLocation();
		
		//Set the text of the cells to the location's name and address
		setTextViewText(rowView, LOCATION_NAME, l.name, l);
		setTextViewText(rowView, LOCATION_ADDRESS, l.getCompleteAddress(), l);
		//only show the distance when it is not negative
		if(distance >= 0){
			setTextViewText(rowView, LOCATION_DISTANCE, String.format("%.2f Miles", distance), l);
		}
		
		//register click events on the rows
		rowView.setOnClickListener(getOnClickListener(l));
		// The touch listener only recolours text. It never consumes the event, so the click
		// listener still fires.
		rowView.setOnTouchListener(getOnTouchListener());
		
		//remove the separator if this is the last location in the list
		if(lastLocation) hideSeparatorInRow(rowView);		
	}
	
	private void hideSeparatorInRow(View rowView){
		ImageView separator = (ImageView)rowView.findViewById(SEPARATOR);
		if(separator != null) separator.setVisibility(ImageView.GONE);
	}
	
	private void setTextViewText(View rowView, int id, String text, Location l){
		TextView tv;
		tv = (TextView)rowView.findViewById(id);
		tv.setText(text);
	}
	
	private void setTextViewTextColor(View rowView, int id, int colorId){
		TextView tv;
		tv = (TextView)rowView.findViewById(id);
		tv.setTextColor(getContext().getResources().getColor(colorId));
	}
	
	private View getReusableLocationView(ViewGroup tableArea) {
		View reusableView = tableArea.findViewById(LOCATION_NEARBY_ROW_LAYOUT);
		//Inflate a location row if it is not already in the table view
		if(reusableView==null){
			reusableView = ViewUtil.inflate(LOCATION_NEARBY_ROW_LAYOUT, null, context);
			tableArea.addView(reusableView);
		}
		return reusableView;
		
	}

	private View.OnClickListener getOnClickListener(final Location location){
		// The handler is captured when the row is built. Changing the field later does not affect
		// rows already built.
		final LocationRowClickHandler clicker = this.locationClickHandler;
		return new View.OnClickListener(){
			public void onClick(View v) {
				if(clicker!=null){
					Log.d(TAG, "Location Clicked: "+location.name);
					clicker.onLocationClick(location);
				}
			}
		};
	}
	
	private View.OnTouchListener getOnTouchListener(){
		final LocationsNearbyAdapter adapter = this;
		return new View.OnTouchListener(){

			public boolean onTouch(View view, MotionEvent motion) {
				// Any other action, including move, up and cancel, restores the normal colours.
				// The white highlight lasts only while the finger is first down.
				if(motion.getAction()==MotionEvent.ACTION_DOWN){
					//user has pressed the views here
					adapter.setTextViewTextColor(view, LOCATION_NAME, SELECTED_COLOR);
					adapter.setTextViewTextColor(view, LOCATION_ADDRESS, SELECTED_COLOR);
					adapter.setTextViewTextColor(view, LOCATION_DISTANCE, SELECTED_COLOR);
				}else{
					//reset all the colors to their normal values
					adapter.setTextViewTextColor(view, LOCATION_NAME, LOCATION_NAME_COLOR);
					adapter.setTextViewTextColor(view, LOCATION_ADDRESS, LOCATION_ADDRESS_COLOR);
					adapter.setTextViewTextColor(view, LOCATION_DISTANCE, LOCATION_DISTANCE_COLOR);
				}
				// Returning false leaves the event unconsumed, so the row's click listener still
				// receives the tap.
				return false;
			}
		};
	}
	
}
