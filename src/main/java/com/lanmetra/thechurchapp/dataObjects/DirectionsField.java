/*
 * Holds a directions target as a raw string and turns it into an android Uri on each getUri call,
 * or returns null when unset; copyTo adds the uri after the superclass fields are copied.
 */
package com.lanmetra.thechurchapp.dataObjects;

import android.net.Uri;

public class DirectionsField extends HandlerField
{

	private String uri;

	public Uri getUri()
	{
		return uri != null ? Uri.parse(uri) : null;
	}

	public void setUri(String uri)
	{
		this.uri = uri;
	}

	@Override
	public DirectionsField copy()
	{
		DirectionsField field = new DirectionsField();
		copyTo(field);
		return field;
	}

	@Override
	public String toString()
	{
		String description = super.toString();
		return String.format("%s Uri: %s", description, uri);
	}

	protected void copyTo(DirectionsField copy)
	{
		super.copyTo(copy);
		copy.uri = uri;
	}

}
