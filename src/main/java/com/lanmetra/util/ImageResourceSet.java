/*
 * Holds up to four density-specific image URLs and picks the one that suits the current display,
 * judged from the Device density checks. getImageSource returns that URL as a string, or null.
 */
package com.lanmetra.util;

import java.net.URL;

public class ImageResourceSet
{
	private URL imageUrl_ldpi;
	private URL imageUrl_mdpi;
	private URL imageUrl_hdpi;
	private URL imageUrl_xhdpi;
	
	public void setLowDPIUrl(URL imageUrl)
	{
		this.imageUrl_ldpi = imageUrl;
	}
	
	public void setMediumDPIUrl(URL imageUrl)
	{
		this.imageUrl_mdpi = imageUrl;
	}
	
	public void setHighDPIUrl(URL imageUrl)
	{
		this.imageUrl_hdpi = imageUrl;
	}
	
	public void setExtraHighDPIUrl(URL imageUrl)
	{
		this.imageUrl_xhdpi = imageUrl;
	}
	
	public URL getDeviceRelevantUrl()
	{
		// An extra-high display with only an hdpi URL gets hdpi, and a high display without hdpi
		// gets xhdpi; all other cases return mdpi, which may be null.
		if(Device.displayIsExtraHighDensity() && imageUrl_xhdpi != null)
			return imageUrl_xhdpi;
		else if(Device.displayIsExtraHighDensity() && imageUrl_hdpi != null)
			return imageUrl_hdpi;
		else if(Device.displayIsHighDensity() && imageUrl_hdpi != null)
			return imageUrl_hdpi;
		else if(Device.displayIsHighDensity() && imageUrl_xhdpi != null)
			return imageUrl_xhdpi;
		else if(Device.displayIsLowDensity() && imageUrl_ldpi!= null)
			return imageUrl_ldpi;			
		else 
			return imageUrl_mdpi;
	}
	
	
	public String getImageSource()
	{
		URL relevantUrl = getDeviceRelevantUrl();
		return relevantUrl != null ? relevantUrl.toString() : null;
	}

}
