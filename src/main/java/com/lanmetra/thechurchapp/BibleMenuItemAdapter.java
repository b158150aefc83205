/*
 * Base list adapter for Bible menu rows. getView inflates or reuses a row of the given layout and
 * hands it, with its item, to the subclass's setupReusableView. setRowIndicator lets subclasses
 * mark the row that matches the Bible's current choice.
 */
package com.lanmetra.thechurchapp;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.ViewUtil;

import java.util.List;

public abstract class BibleMenuItemAdapter<T extends BibleMenuItem> extends ArrayAdapter<T> {

	protected Context context;
	protected Bible bible;
	
	private int rowView;
	private List<T> items;

	
	public BibleMenuItemAdapter(Context context,
			int rowViewResourceId, List<T> items, Bible bible) {
		super(context, rowViewResourceId, items);

		this.context = context;
		this.rowView = rowViewResourceId;
		this.items = items;
		this.bible = bible;
	}
	
	@Override
	public View getView(int position, View reusableView, ViewGroup parent) {
		if (reusableView == null) {
			reusableView = (View) ViewUtil.inflate(rowView, null, getContext());
		}

		T item = items.get(position);

		// A null item leaves the row as inflated or recycled, so a recycled row keeps its earlier
		// content; a missing resource in the subclass is logged and the row is still returned.
		if (item != null) {
			try {
				setupReusableView(position, reusableView, item);
			} catch (Resources.NotFoundException e) {
				Log.e("BibleMenuItemAdapter",e.toString());
			}
		}

		return reusableView;
	}
	
	protected abstract void setupReusableView(int position, View reusableView, T item);
	
	protected void setRowIndicator(ImageView currentFlag, String currentItem, String selectedItem)
	{
		if (currentFlag == null || currentItem == null || selectedItem == null)
		{
			return;
		}
		
		// The match ignores case: "eng" against "ENG" shows the selected drawable; any null
		// argument leaves the image unchanged.
		Boolean selected = currentItem.toLowerCase().equals(selectedItem.toLowerCase());
		Log.d("BibleMenuItemAdapter","setRowIndicator: Current: " + currentItem + " Selected: " + selectedItem + " is same: " + selected.toString());
		currentFlag.setImageResource(selected ?  R.drawable.bible_menu_item_selected : R.drawable.bible_menu_item);
	}	
}
