/*
 * Map screen that shows locations as pins and as a list in a side drawer, with a popup for the
 * selected location. The constructor asks for the last known position, createView inflates the
 * layout and inserts the map, and onStart builds the adapter and pins only when locations exist;
 * otherwise it calls onFinish. A list tap or a pin selection goes to selectLocation, which updates
 * adapter.selectedPosition, binds the popup and pans the map. onLocation re-sorts the locations
 * and refreshes the screen. contentView and adapter are shared state: both are null before the
 * view exists and again after onDestroyView.
 */
package com.lanmetra.thechurchapp.handlers.location;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.LocationUtil;
import com.lanmetra.util.ViewUtils;
import com.lanmetra.util.glide.AppRequestManager;
import com.lanmetra.widgets.appMenu.AppMenuController;
import com.lanmetra.widgets.tcaMapView.BaseMapController;
import com.lanmetra.widgets.tcaMapView.TCAMapView;

import java.util.ArrayList;
import java.util.List;

public class LocationsMapController extends BaseMapController 
	implements View.OnClickListener, LocationUtil.LocationCallback, TCAMapView.SelectionListener
{
	/**
	 * Inflated root view, valid from createView until onDestroyView clears it.
	 */
	private View contentView; 
	/**
	 * Created in onStart, and only when there are locations; null before that and after
	 * onDestroyView.
	 */
	private LocationListAdapter adapter;
	private LocationsHandler handler;
	
	public LocationsMapController(AppRequestManager requestManager, LocationsHandler handler, Context context)
	{
		super(context);	
		
		this.handler = handler;		
		
		// The result arrives in onLocation, which checks for a missing adapter, so the fix can
		// come before onStart has run.
		LocationUtil.getInstance().getLastLocation(this);
	}

	@Override
	public String getCallbackId()
	{
		return "handler_locations";
	}

	@Override
	public void onLocation(android.location.Location location)
	{
		// The locations are re-sorted on every fix, but the list and pins are refreshed only once
		// onStart has created the adapter.
		handler.sortLocations();
		if (adapter != null) 
		{
			adapter.notifyDataSetChanged();
			mapView.setLocationPins(handler.getLocations());
		}
	}

	@Override
	public void onError(String errorMessage)
	{}

	@Override
	public void onSelectionChanged(int selectedIndex)
	{
		selectLocation(selectedIndex);
	}
	
	@Override
	public View createView()
	{
		contentView = ViewUtils.inflate(R.layout.locations_map, null, context);
		
		// mapView is used on the next lines, so the base controller's initializeMapView has to run
		// first.
		initializeMapView();
		
		mapView.setClickable(true);
		mapView.setOnSelectionChangedListener(this);
		
		ViewGroup contentContainer = (ViewGroup)contentView.findViewById(R.id.contentContainer);
		// Index 0 places the map ahead of the container's other children from the layout.
		contentContainer.addView(mapView, 0);
		
		return contentView;
	}
	
	@Override
	public void onDestroyView()
	{	
		super.onDestroyView();
		
		adapter = null;
		contentView = null;
	}
	
	@Override
	public void onStart()
	{
		Log.d("LocationsMapController", "Initializing map content");
		
		List<Location> locations = handler.getLocations();
		// A null or empty list ends the controller through onFinish instead of showing a map.
		if(locations != null && locations.size() > 0)
		{	
			ViewUtils.animateVisibility(contentView.findViewById(R.id.loading_spinner), false, context);
			
			View locationPopupView = contentView.findViewById(R.id.locationPopup);
			// Drawable alpha runs from 0 to 255, so 240 leaves the popup background slightly
			// see-through.
			if(locationPopupView != null)
				locationPopupView.getBackground().setAlpha(240);

			//create the adapter and bind to the list
			RecyclerView recyclerView = getRecyclerView();
			// Sorted before the adapter and pins are built, so rows, pins and selection indexes
			// all use the same order.
			handler.sortLocations();
			adapter = new LocationListAdapter(context, this, R.layout.location_item, locations);
			recyclerView.setLayoutManager(new LinearLayoutManager(context));
			recyclerView.setAdapter(adapter);

			//set up the drawer
			setupDrawer();

			//add location pins
			mapView.setLocationPins(locations);
			
			//size the map view to fit around all the locations
			if(retainedOptions == null)
				mapView.applyBounds();
		}
		else
		{
			onFinish();
		}
	}

	public RecyclerView getRecyclerView()
	{
		return (RecyclerView)contentView.findViewById(R.id.recycler_view);
	}

	//set up the drawer
	private void setupDrawer()
	{
		final DrawerLayout drawer = (DrawerLayout)contentView.findViewById(R.id.drawer);
		View menuButton = contentView.findViewById(R.id.drawerMenuButton);
		// If either the drawer or the button is missing, no listeners are wired, but the button is
		// still faded in at the end.
		if(drawer != null && menuButton != null)
		{
			drawer.setScrimColor(ContextCompat.getColor(TheChurchApp.getAppContext(), R.color.table_drawer_scrim));
			drawer.setDrawerShadow(R.drawable.shadow_drawermenu_left, 5);
			drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener()
			{
				@Override
				public void onDrawerOpened(View drawerView)
				{
					// The app's own menu drawer stays locked while this drawer is open and is
					// unlocked when it closes.
					AppMenuController.setDrawerLocked(context, true);
				}

				@Override
				public void onDrawerClosed(View drawerView)
				{
					AppMenuController.setDrawerLocked(context, false);
				}
			});
			
			// Covers a drawer that is already open when setup runs, because onDrawerOpened does
			// not fire for it. The value 5 is the gravity used for every open, close and isOpen
			// call, so they must change together.
			if(drawer.isDrawerOpen(5))
				AppMenuController.setDrawerLocked(context, true);
			
			menuButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					drawer.openDrawer(5);		
				}
			});
		}
		
		ViewUtils.animateVisibility(menuButton, true, context);
	}

	/**
	 * position indexes handler.getLocations(), and a negative value clears the selection and hides
	 * the popup. The adapter must already exist, so this can only run after onStart has built it.
	 */
	public void selectLocation(int position)
	{
		adapter.selectedPosition = position;

		View locationPopupView = contentView.findViewById(R.id.locationPopup);

		if(position >= 0)
		{
			Location selectedLocation = handler.getLocations().get(position);

			//show the popup
			locationPopupView.setVisibility(View.INVISIBLE);
			adapter.bindItemView(position, locationPopupView, selectedLocation);

			// The index is kept in the tag, and the click listener reads it back when the popup is
			// tapped.
			locationPopupView.setTag(position);
			locationPopupView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					handler.navigateToLocationDetail((Integer)v.getTag(), context);
				}
			});

			locationPopupView.requestLayout();

			//animate the transition
			ViewUtils.animateVisibility(locationPopupView, true, context);

			// Rebinds every row, so the previous row loses its check and the new row gains it.
			adapter.notifyDataSetChanged();

			updateExclusionRects(position);
		}
		else
		{
			locationPopupView.setOnClickListener(null);
			// The fade is skipped when the popup is already invisible, such as when nothing was
			// selected before.
			if(locationPopupView.getVisibility() != View.INVISIBLE)
				ViewUtils.animateVisibility(locationPopupView, false, context);
		}
	}

	@Override
	public void onClick(View view)
	{
		// Each list row carries its Location in the tag. indexOf matches it with equals to find
		// its position in the same sorted list.
		Location location = (Location)view.getTag();
		int index = handler.getLocations().indexOf(location);

		selectLocation(index);
		
		// The pin is selected as well so the map and list agree; the drawer is then closed.
		mapView.selectPin(index);

		DrawerLayout drawer = (DrawerLayout)contentView.findViewById(R.id.drawer);
		if(drawer != null)
			drawer.closeDrawer(5);
	}
	
	/**
	 * Builds the rectangles handed to panToPinVisible. The first strip runs from the popup's
	 * bottom edge to the map's bottom edge. A second strip from the popup's right edge is added
	 * only when the map is wider than it is tall. For example, a 1000x600 map with a popup ending
	 * at bottom 200 and right 400 gives (0,200,1000,600) and (400,0,1000,600).
	 */
	private void updateExclusionRects(int selectedIndex)
	{
		int mapWidth = mapView.getWidth();
		int mapHeight = mapView.getHeight();
		
		View locationPopupView = contentView.findViewById(R.id.locationPopup);
		
		List<Rect> exclusionRects = new ArrayList<Rect>();
		Rect bottomExclusionRect = new Rect(0, locationPopupView.getBottom(), mapWidth, mapHeight);

		exclusionRects.add(bottomExclusionRect);
		
		if(mapWidth > mapHeight)
		{
			Rect rightExclusionRect = new Rect(locationPopupView.getRight(), 0, mapWidth, mapHeight);
			exclusionRects.add(rightExclusionRect);
		}
		
		mapView.panToPinVisible(selectedIndex, exclusionRects);
	}

}
