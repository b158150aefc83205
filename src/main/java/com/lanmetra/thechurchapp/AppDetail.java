package com.lanmetra.thechurchapp;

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
    
    public App app = new App();
    
    public AppDetail copy() {
    	AppDetail copy = new AppDetail();
    	copy.title = this.title;
    	copy.theme = this.theme;
    	copy.iconPreRendered = this.iconPreRendered;
    	copy.app = this.app.copy();
    	return copy;
    }
}
