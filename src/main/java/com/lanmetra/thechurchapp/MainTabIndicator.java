/*
 * Builds one tab of the main navigation bar from a NavigationItem by inflating the tab layout,
 * setting the label from the item's name, and looking up the item's icon key in a shared table of
 * drawables. When the view's drawable state changes, the same key with "_selected" appended picks
 * the highlighted drawable, so the icon swaps as the tab is selected and deselected. The table is
 * built once when the class loads and is read by every instance.
 */
package com.lanmetra.thechurchapp;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.ViewUtil;

import java.util.HashMap;

public class MainTabIndicator extends LinearLayout {
	private View tab;
	private ImageView icon;
	private NavigationItem navItem;
	/**
	 * Keyed by the icon names a NavigationItem can carry, and each base key such as "map" has a
	 * partner such as "map_selected". drawableStateChanged looks up both names, so a new base key
	 * needs its "_selected" key added as well.
	 */
	private static HashMap<String,Integer> icons = setIcons();
	public static HashMap<String,Integer> setIcons(){
		HashMap<String,Integer> h = new HashMap<String,Integer>();
		h.put("listen", R.drawable.listen);
		h.put("radio", R.drawable.radio);
		h.put("media", R.drawable.media);
		h.put("notebook", R.drawable.notebook);
		h.put("favorites", R.drawable.favorites);
		h.put("more", R.drawable.more);
		h.put("blog", R.drawable.blog);
		h.put("microphone", R.drawable.microphone);
		h.put("events", R.drawable.events);
		h.put("video", R.drawable.video);
		h.put("connect", R.drawable.connect);
		h.put("star", R.drawable.star);
		h.put("about", R.drawable.facebook_icon);
		h.put("clock", R.drawable.clock);
		h.put("directions", R.drawable.directions);
		h.put("gear", R.drawable.gear);
		h.put("music", R.drawable.music);
		h.put("exclusivehavenboat", R.drawable.exclusive_haven_boat);
		h.put("exclusivehavenanchor", R.drawable.exclusivehavenanchor);
		h.put("cart", R.drawable.cart);
		h.put("globe", R.drawable.globe);

		
		h.put("listen_selected", R.drawable.listen_selected);
		h.put("radio_selected", R.drawable.radio_selected);
		h.put("media_selected", R.drawable.media_selected);
		h.put("notebook_selected", R.drawable.notebook_selected);
		h.put("favorites_selected", R.drawable.favorites_selected);
		h.put("more_selected", R.drawable.more_selected);
		h.put("blog_selected", R.drawable.blog_selected);
		h.put("microphone_selected", R.drawable.microphone_selected);
		h.put("events_selected", R.drawable.events_selected);
		h.put("video_selected", R.drawable.video_selected);
		h.put("connect_selected", R.drawable.connect_selected);
		h.put("star_selected", R.drawable.star_selected);
		h.put("about_selected", R.drawable.about_selected);
		h.put("clock_selected", R.drawable.clock_selected);
		h.put("directions_selected", R.drawable.directions_selected);
		h.put("gear_selected", R.drawable.gear_selected);
		h.put("music_selected", R.drawable.music_selected);
		h.put("exclusivehavenboat_selected", R.drawable.exclusive_haven_boat_selected);
		h.put("exclusivehavenanchor_selected", R.drawable.exclusivehavenanchor_selected);
		h.put("cart_selected", R.drawable.cart_selected);
		h.put("globe_selected", R.drawable.globe_selected);
		
		h.put("churches", R.drawable.churches);
		h.put("churches_selected", R.drawable.churches_selected);

		h.put("cross", R.drawable.cross);
		h.put("cross_selected", R.drawable.cross_selected);

		h.put("list", R.drawable.list);
		h.put("list_selected", R.drawable.list_selected);

		h.put("map", R.drawable.map);
		h.put("map_selected", R.drawable.map_selected);

		h.put("tv", R.drawable.tv);
		h.put("tv_selected", R.drawable.tv_selected);

		h.put("book", R.drawable.book);
		h.put("book_selected", R.drawable.book_selected);
		
		h.put("gallery", R.drawable.gallery);
		h.put("gallery_selected", R.drawable.gallery_selected);

		h.put("journal", R.drawable.journal);
		h.put("journal_selected", R.drawable.journal_selected);

		h.put("locations", R.drawable.locations);
		h.put("locations_selected", R.drawable.locations_selected);
		
		return h;
	}
	
	public MainTabIndicator(Context context, NavigationItem navItem){
		super(context);
		// With no item the indicator stays an empty layout, and because icon remains null,
		// drawableStateChanged changes nothing.
		if(navItem==null) return;
		this.navItem = navItem;
        this.tab = ViewUtil.inflate(R.layout.tab_indicator, this, context);
        
        // tab icon
        if(navItem.icon!=null){
        	// An icon name with no entry in the table leaves the icon field null, so the tab's
        	// image is never set and later state changes skip it.
        	Integer icon_resource = icons.get(navItem.icon);
        	if(icon_resource!=null){
	        	this.icon = (ImageView) tab.findViewById(R.id.tab_icon);
	        	this.icon.setImageResource(icon_resource);
        	}
        }
        
        // tab label
        if(navItem.getName()!=null){
            // Only a non-null name is written, and otherwise the label keeps whatever the layout
            // gives it.
            TextView label = (TextView) tab.findViewById(R.id.tab_label);
            label.setText(navItem.getName());
        }
        
        this.invalidate();
	}
	
	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if(icon!=null){
			if(this.isSelected()){
				// Builds the key from the item's icon name, so "radio" becomes "radio_selected".
				// This line only runs once the constructor has found the base key, since icon is
				// set only then.
				icon.setImageResource(icons.get(this.navItem.icon+"_selected"));
			}
			else{
				icon.setImageResource(icons.get(this.navItem.icon));
			}
		}
	}
	
}
