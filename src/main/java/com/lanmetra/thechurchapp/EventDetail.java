/*
 * Data holder for one event, with a field-by-field copy and a distance to another location.
 */
package com.lanmetra.thechurchapp;

import java.net.URL;

public class EventDetail {
	public String title;
	
	public String description;
	public URL signupUrl;

	public String contactEmail;
	public String contactPhone;
	
	public String dateDescription;
	public double duration;
	
	/**
	 * Starts as an empty Location, so location accessors are safe to call until a parser replaces
	 * it with null.
	 */
	public Location location = new Location();

	public Sharing sharing;
	
	/**
	 * The copy is shallow: location, sharing and signupUrl are shared references, so changing the
	 * copy's location also changes the original's.
	 */
	public EventDetail copy()
	{
		EventDetail dest = new EventDetail();
		
		dest.title = this.title;
		dest.description = this.description;
		dest.signupUrl = this.signupUrl;
		
		dest.contactEmail = this.contactEmail;
		dest.contactPhone = this.contactPhone;
		
		dest.dateDescription = this.dateDescription;
		dest.duration = this.duration;
		dest.location = this.location;
		dest.sharing = this.sharing;
		
		return dest;
	}

	public String printDuration()
	{
		// Always returns "finish", whatever the duration.
		return "finish";
	}

	public double distanceFrom(Location loc)
	{
		// Delegates to the event's location, which must be non-null.
		return location.distanceFrom(loc);
	}

}
