/*
 * Click callback for menu items; onItemClick does nothing unless overridden.
 */
package com.lanmetra.thechurchapp;

public abstract class BibleMenuItemAdapterClick<T extends BibleMenuItem> {
	
	public void onItemClick(T item)
	{
		
	}
	
}
