package com.lanmetra.thechurchapp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The titled list of locations read by LocationsParser; handed between the location screens as a
 * Serializable extra.
 */
public class LocationList implements Serializable {
	private String title;
	private ArrayList<Location> locations = new ArrayList<Location>();

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<Location> getLocations() {
		return locations;
	}

	public void addLocation(Location location) {
		locations.add(location);
	}
}
