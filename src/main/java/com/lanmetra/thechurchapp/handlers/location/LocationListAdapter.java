/*
 * Binds a Location into a list row: the row shows as checked when its position equals
 * selectedPosition, and its title, address and formatted distance are filled in.
 * LocationsMapController also calls bindItemView directly to fill its popup view, so the popup
 * follows the same rules as a list row.
 */
package com.lanmetra.thechurchapp.handlers.location;

import android.content.Context;
import android.view.View;

import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.thechurchapp.dataObjects.BaseArrayAdapter;
import com.lanmetra.util.LocationUtil;
import com.lanmetra.util.ViewUtils;
import com.lanmetra.widgets.CheckableFrameLayout;

import java.util.List;

public class LocationListAdapter extends BaseArrayAdapter<Location>
{
	/**
	 * Index of the highlighted row, where -1 means none; the map controller sets it before it
	 * rebinds the rows.
	 */
	public int selectedPosition = -1;
	
	public LocationListAdapter(Context context, View.OnClickListener clickListener, int itemLayoutResourceId, List<Location> objects)
	{
		super(context, clickListener, itemLayoutResourceId, objects, null);
	}
			
	@Override
	protected void bindItemView(int position, View itemView, Location item)
	{		
		super.bindItemView(position, itemView, item);
		
		if(itemView instanceof CheckableFrameLayout)
			((CheckableFrameLayout)itemView).setChecked(selectedPosition == position);

		//update the distance
		LocationUtil.getInstance();
		float distance = LocationUtil.distanceFromLocation(item);
		// A negative distance from LocationUtil gives null distance text. Only the distance child
		// is passed true as the last argument, unlike the title and address.
		String distanceText = distance >= 0 ? LocationUtil.formatDistance(distance) : null;
		itemView.setContentDescription(item.title);
		ViewUtils.setChildText(itemView, R.id.title, item.title, false);
		ViewUtils.setChildText(itemView, com.lanmetra.thechurchapp.ligonier.R.id.address, item.getDisplayAddress(), false);
		ViewUtils.setChildText(itemView, com.lanmetra.thechurchapp.ligonier.R.id.distance, distanceText, true);
	}
}
