package com.lanmetra.thechurchapp;

import com.lanmetra.util.Device;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Parsed content of the More page. Fields stay null when the feed leaves them out, and the button
 * lists start empty.
 */
public class MorePage {
	public String title;
	public String description;
	public URL mapUrl;
	public URL giveUrl;
	private List<URL> images2x;
	private List<URL> images;
	public List<NavigationItem> preButtons = new ArrayList<NavigationItem>();
	public List<NavigationItem> postButtons = new ArrayList<NavigationItem>();
	public URL twitterUrl;
	public URL facebookUrl;

	
	/**
	 * Creates a shallow copy of the MorePage; the lists are shared
	 * @return the copy
	 */
	public MorePage copy() {
		MorePage c = new MorePage();
		c.title = title;
		c.description = description;
		c.mapUrl = mapUrl;
		c.giveUrl = giveUrl;
		c.images = images;
		c.images2x = images2x;
		c.preButtons = preButtons;
		c.postButtons = postButtons;
		c.twitterUrl = twitterUrl;
		c.facebookUrl = facebookUrl;
		
		return c;
	}
	
	public void setImages(List<URL> images){
		this.images = images;
	}
	
	public void set2xImages(List<URL> images){
		this.images2x = images;
	}
	
	private boolean hasImages(){
		return this.images != null && !this.images.isEmpty();
	}
	
	private boolean has2xImages(){
		return this.images2x != null && !this.images2x.isEmpty();
	}
	/**
	 * Returns the list of images suited to the display density,
	 * preferring the 2x images on high density displays when present.
	 * @return the list of images
	 */
	public List<URL> getDeviceRelevantImages(){
		// 2x images are used on high and extra high density displays only when there is at least
		// one. Otherwise the 1x list is used, which is null if it was never set.
		List<URL> urls = null;
		if(Device.displayIsExtraHighDensity() && has2xImages()) {
			urls = this.images2x;
		} else if(Device.displayIsHighDensity() && has2xImages()){
			urls = this.images2x;
		} else {
			urls = this.images;
		}
		return urls;
	}
}
