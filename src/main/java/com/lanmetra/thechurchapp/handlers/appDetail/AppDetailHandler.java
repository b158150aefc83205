package com.lanmetra.thechurchapp.handlers.appDetail;

import com.lanmetra.thechurchapp.api.FeedParser;
import com.lanmetra.thechurchapp.handlers.common.HandlerFragment;
import com.lanmetra.thechurchapp.handlers.common.HandlerType;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;

/**
 * The class used to load data about an individual app.
 */
public class AppDetailHandler extends NavigationHandler {

	/************************
	* CONFIGURATION SETTINGS
	*************************/
	/** A flag indicating that the image for this icon should not have gloss and shadow applied. */
	public boolean iconPreRendered;
	
	/** The Title of the app for which we're getting detail. */
	public String title;
	
	public String theme;
	
	/** A holder for the app detail data. */
	public AppDetailData app;
	
	/*****************
	* LOCAL VARIABLES
	******************/
	protected HandlerFragment fragment = null;
	

	/************
	* CONSTRUCTORS
	*************/
	public AppDetailHandler()
	{
		type = HandlerType.AppDetail;
		// app is created here so that the parser's listeners can write into it without null
		// checks.
		app = new AppDetailData();
	}
	
	
	/**************
	* INTERNAL METHODS
	***************/



	@Override
	public HandlerFragment getFragment() {
		// The fragment is built lazily and then reused until resetFragment() is called.
		if ( fragment == null )
		{
			fragment = new AppDetailFragment(this);
		}
		
		return fragment;
	}


	@Override
	public void resetFragment() {
		// The next getFragment() call builds a new fragment for this handler.
		fragment = null;

	}

	@Override
	public FeedParser getParser()
	{
		return new AppDetailParser();
	}
}
