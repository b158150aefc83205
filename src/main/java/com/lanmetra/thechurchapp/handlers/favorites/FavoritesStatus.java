/*
 * Enumerates states a favorites action can report, including two error kinds.
 */
package com.lanmetra.thechurchapp.handlers.favorites;

public enum FavoritesStatus {
	UNKNOWN,
	ACTION_PENDING,
	ERROR_DEFAULT,
	ERROR_AUTH,
	READY_FOR_ACTION,
	NONE
}
