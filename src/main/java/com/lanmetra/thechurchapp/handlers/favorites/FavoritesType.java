/*
 * Enumerates kinds of favorites content: apps, media items and media series.
 */
package com.lanmetra.thechurchapp.handlers.favorites;

public enum FavoritesType {
	UNKNOWN,
	APPS,
	MEDIA_ITEMS,
	MEDIA_SERIES,
	NONE
}
