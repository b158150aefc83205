package com.lanmetra.thechurchapp;

import com.lanmetra.thechurchapp.handlers.appDetail.AppDetailData;

/* 
 * AppDetail.java
 *
 * An app detail specifies various details about the app in question, 
 * including the app's title, theme, whether its icon is
 * already pre-rendered, and the app itself.
 * 
 */

public class AppDetail {
	
	public String title;
	
	public String theme;
	
    public boolean iconPreRendered;
    
    public AppDetailData app = new AppDetailData();
    
    /**
     * Strings are shared, since they are immutable. The nested app is copied through its own
     * copy().
     */
    public AppDetail copy() {
    	AppDetail copy = new AppDetail();
    	copy.title = this.title;
    	copy.theme = this.theme;
    	copy.iconPreRendered = this.iconPreRendered;
    	// app must be non-null, or this throws NullPointerException.
    	copy.app = this.app.copy();
    	return copy;
    }
}
