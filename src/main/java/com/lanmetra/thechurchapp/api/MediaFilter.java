package com.lanmetra.thechurchapp.api;

import com.lanmetra.thechurchapp.dataObjects.MediaSet;

/** Filter that can be applied to a MediaSet. Implement
 *  this interface and return true to subset a
 *  MediaSet's items
 */
public interface MediaFilter {
	/**
	 * Return false to leave the item out of the subset.
	 */
	public boolean accepts(MediaSet item);
}
