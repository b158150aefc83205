/*
 * Wraps an observable list that starts null; init must run before adding, and getItem returns null
 * when the list is missing or the index is past its end.
 */
package com.lanmetra.thechurchapp.dataObjects;

import androidx.databinding.ObservableArrayList;

import com.google.gson.annotations.Expose;

public class ItemList<T> {
	@Expose
	public ObservableArrayList<T> items = null;

	public T getItem(int index) {
		return items != null && items.size() > index ? items.get(index) : null;
	}

	public void init() {
		if (this.items == null) {
			this.items = new ObservableArrayList<>();
		}
	}
}
