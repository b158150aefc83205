package com.lanmetra.thechurchapp;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.ApplicationInstance;
import com.lanmetra.util.ImageLoader;
import com.lanmetra.util.NetUtil;

/**
 * 
 * This is a base Activity class. Because every Activity in the application shares the same structure,
 * we get a few important things for free.  Namely, the ability to show a loading screen, a content
 * screen, or an error message. The StatefulActivity.setContentView() method injects the template into a 
 * ViewAnimator, hence enabling the loading, content, and error states.
 *
 */
public class StatefulActivity extends Activity
{	
	//**************************************
    // Layout & UI IDs (e.g. Layout IDs and Control IDs)
    //**************************************
    /** The key IDs for the views within the ACTIVITY template. */
	private static final int ACTIVITY_LAYOUT = R.layout.legacy_activity_layout;
    private static final int ERROR_LAYOUT = R.layout.error;
    private static final int LOADING_LAYOUT = R.layout.loading;
    private static final int ACTIVITY_VIEWPORT = R.id.activity_viewport;
    private static final int ERROR_MESSAGE = R.id.error_title;
    private static final int ACTIVITY_WINDOW = R.id.activity_window;
    
    private static final int TITLE_BAR = R.id.title_bar;
    private static final int NOW_PLAYING_BUTTON = R.id.titlebar_now_playing_button;      
    private static final int SUB_APP_BUTTON = R.id.titlebar_sub_app_button;      
    private static final int SUBTABS_TITLE_BAR = R.id.subtabs_title_bar;
    
    //**************************************
    // View States
    //**************************************    
    /** The available view states that the StatefulActivity supports.  The view state is simply
     * the active child view.  The ViewAnimator holds one child for each ViewState.
     */
    public static final int VIEW_STATE_LOADING = 0;
    /**
     * These values are the ViewAnimator child indexes, so they must match the addView order in
     * setContentView.
     */
    public static final int VIEW_STATE_CONTENT = 1;	
    public static final int VIEW_STATE_ERROR = 2;
    
    //**************************************
    // setContentView Override
    //**************************************
	@Override
	public void setContentView(int layoutID)
	{           
	    // Inflate the activity template - the main wrapper for the entire activity.
	    view = LayoutInflater.from(this).inflate(ACTIVITY_LAYOUT, null);
	    
	    // We'll place the activity into the viewport
	    viewPort = (FrameLayout)view.findViewById(ACTIVITY_VIEWPORT);
	        
	    // Create the ViewAnimator that will serve as the parent container for the stateful views.
	    viewStates = new ViewAnimator(this);    

	    // Inflate the loading view.
		View loadingView = LayoutInflater.from(this).inflate(LOADING_LAYOUT, null);
		
	    // Inflate the content view.
		// Populating the view is left to configureContentForDisplay().
		View contentView = LayoutInflater.from(this).inflate(layoutID, null);
	    	    	    
	    // Inflate the error view.    
	    View errorView = LayoutInflater.from(this).inflate(ERROR_LAYOUT, null);
	    
		// Add the views to this activity's ViewAnimator.
		viewStates.addView(loadingView);
		// The add order (loading, content, error) yields indexes 0, 1 and 2. Reordering these
		// calls would make showLoading, showContent and showError display the wrong child.
		viewStates.addView(contentView);
		viewStates.addView(errorView);    
		
		// Now add the viewStates to the viewPort before adding everything to the activity.
		viewPort.addView(viewStates);	
		
		// Set our composite view to the activity view.
		super.setContentView(view);
		
		// Runs after super.setContentView so findViewById can reach the title bar inside the
		// template.
		configureGlobalViews();				
		// Depends on the title bar existing, because getTitleBar throws when it is missing.
		setupSubApp();
	}
	
	/**
	 * Does nothing until setContentView has created the viewport.
	 */
	protected void setBackgroundResource(int resId)
	{		
		if (viewPort != null)
		{
			viewPort.setBackgroundResource(resId);
		}
	}
	
	protected void setBackgroundColor(int color)
	{
        if (viewPort != null)
        {
			viewPort.setBackgroundColor(color);
        }
	}
	
	//**************************************
    // Protected Utility Methods
    //**************************************    
    protected void showLoading()
    {
    	setViewState(VIEW_STATE_LOADING);
    }
    
    protected void showContent()
    {
    	setViewState(VIEW_STATE_CONTENT);    	
    }
    
    protected void showError(String msg)
    {
        // Only found after setContentView has installed the error layout. When it is missing, the
        // error state is still shown, just without text.
        TextView errorLabel = (TextView)findViewById(ERROR_MESSAGE);
        
        if (errorLabel != null)
        {
            errorLabel.setText(msg);
        }        
                
        setViewState(VIEW_STATE_ERROR);
    }

	/**
	 * setContentView must run first, or viewStates is null. Valid values are 0 to 2.
	 */
	private void setViewState(int viewState) 
	{
		// Starts at 0, which matches the ViewAnimator's initially displayed child, the loading
		// view.
		currentViewState = viewState;
		viewStates.setDisplayedChild(viewState);  
	}
	
	protected int getViewState()
	{
		return currentViewState;
	}
    //**************************************
    // Protected Methods
    //**************************************
    private void checkConnectivity()
    {
        // The connectivity result is currently not acted upon.
        if (NetUtil.isConnected())
        {
        }
    }
    
    /**
     * This method is meant to be overriden in order to populate the content view for display.
     */
    protected void configureContentForDisplay()
    {    
    }
    
    /**
     * This method is meant to be overriden in order to override the ConfigureListForDisplay() 
     * method.
     */
    protected void configureListForDisplay()
    {    
    }
    
    private View.OnClickListener getSubAppOnClickListener()
    {
    	final StatefulActivity activity = this;
    	
    	return new View.OnClickListener()
    	{
			public void onClick(View v) 
			{
				activity.finish();
			}
    	};
    }
    
    private View.OnClickListener getNowPlayingOnClickListener()
    {
    	final StatefulActivity activity = this;
    	
    	return new View.OnClickListener()
    	{
			public void onClick(View v) 
			{
				AudioPlayer.getInstance().show(activity);
			}
    	};
    }
    
    private void setupSubApp()
    {    	
    	ApplicationInstance instance = ApplicationInstance.getCurrentInstance();
    	// No current instance counts as not being a sub-app.
    	boolean isInactiveSubApp = instance == null ? false : instance.getIsSubApp();
    	boolean showSubAppButton = getIntent().getBooleanExtra("showSubAppButton", false);
    	
    	// Both conditions are required. Only the click listener is set here, and the button's
    	// visibility is left as it is.
    	if (isInactiveSubApp && showSubAppButton)
    	{    	
	    	View.OnClickListener listener = getSubAppOnClickListener();
	    	getTitleBar().setTitleButtonClickListener(SUB_APP_BUTTON, listener);
    	}
    }
    
    private void setupNowPlayingButton()
    {    	
    	// Checked on every resume, so a playlist started after this activity was created still
    	// wires up the button.
    	if (AudioPlayer.getInstance().hasPlaylist())
    	{
	    	View.OnClickListener listener = getNowPlayingOnClickListener();
	    	getTitleBar().setTitleButtonClickListener(NOW_PLAYING_BUTTON, listener);
    	}
    }
    
	/**
	 * Priority is the "title" extra, then the argument, then the "altTitle" extra. E.g.
	 * setTitle(null) with altTitle "Events" and no "title" extra gives "Events". A blank result
	 * leaves the current title unchanged.
	 */
	protected void setTitle(String title)
    {
    	String altTitle = getIntent().getStringExtra("altTitle");
    	
    	// if the "title" wasn't provided for some reason, try "altTitle" instead.
    	if (title == null || "".equals(title.trim()))
		{
			title = altTitle;
		}
    	
    	// Normally, we always prefer the navigation "title" over any of these auto-generated titles. 
    	String navTitle = getIntent().getStringExtra("title");
    	// An empty "title" extra still overrides, and then no title is set.
    	if (navTitle != null)
    	{
    		title = navTitle;
    	}
    	
		if (title != null && !"".equals(title.trim()))
		{
	    	super.setTitle(title);
	    	getTitleBar().setTitle(title);
		}	
    }
    
    protected TitleBar getTitleBar()
    {
    	// Throws rather than returning null, so callers can chain calls on the result.
    	TitleBar titleBar = (TitleBar)findViewById(TITLE_BAR);
    	if (titleBar == null)
    	{
    		throw new RuntimeException("Attempt to access the TitleBar, which is null");
    	}
    	
    	return titleBar;
    }
    
    public void showTitleBar(boolean toggle)
    {
        if (toggle)
        {
        	getTitleBar().setVisibility(View.VISIBLE);
        }
        else
        {
        	getTitleBar().setVisibility(View.GONE);
        }        
    }
    
	/**
	 * Override this method in order to add global customizations that
	 * may need to happen later in the Activity's life cycle. 
	 * 
	 * Base class (StatefulActivity), as an example, suppresses the display
	 * of the top-nav title bar when the Activity is acting as a child of a
	 * set of tabbed views (subtabs).
	 */
	protected void configureGlobalViews()
	{
		// Uses findViewById directly so that a template without a title bar does not throw here.
		if (isChildOfSubtabs())
		{
			TitleBar titleBar = (TitleBar)findViewById(TITLE_BAR);
			if (titleBar != null)
			{
				titleBar.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Override this method so that children don't have to instantiate their views in order to find
	 * the ID of the root block, or to define a custom root block (e.g. row).
	 */
	protected int getRootViewId()
	{
		return ACTIVITY_WINDOW;
	}

	private void applyBackgroundToViewport()
	{
	}
	
	/**
	 * 
	 * @return True if the Activity is shown by a set of subtabs, false otherwise.
	 */
	public boolean isChildOfSubtabs()
	{
		// Missing extras count as not being in subtabs.
		return getIntent().getExtras() != null && getIntent().getExtras().getBoolean("subtab", false);
	}
	
	public HandlerType getHandlerType()
    {
    	// Requires a "handler" extra whose text exactly names a HandlerType constant. valueOf
    	// throws IllegalArgumentException for other names and NullPointerException when the extra
    	// is absent.
    	String handler = getIntent().getExtras().getString("handler");
    	return HandlerType.valueOf(handler);
    }
	
	/**
	 * 
	 * @return A reference to the ImageLoader class, which uses a consistent cache throughout the
	 * 		APP lifetime.
	 */
	public ImageLoader getImageLoader()
	{
		// The application object must be TheChurchApp for this cast to succeed.
		return ((TheChurchApp)getApplicationContext()).getImageLoader();
	}
	
    //**************************************
    // Override Methods
    //**************************************  
    @Override
	public void onCreate(Bundle savedInstanceState)
    {
    	// RGBA_8888 gives 8 bits per channel. This is set in onCreate, before subclasses build
    	// their views.
    	super.onCreate(savedInstanceState);		
		
		// Use a 32-bit window format.
		getWindow().setFormat(PixelFormat.RGBA_8888);  
    }
    
    @Override
    public void onPause()
    {
    	super.onPause();
    	// Paired with registerResume, so the app sees every pause and resume of these activities.
    	TheChurchApp.registerPause();
    }
    
    @Override
    public void onResume()
    {
    	super.onResume();
    	TheChurchApp.registerResume(this);
    	// Runs after registerResume on every resume.
    	setupNowPlayingButton();
    }
	//**************************************
    // Member Variables
    //**************************************
    private ViewAnimator viewStates;
    private View view;
    private FrameLayout viewPort;
    private int currentViewState;
}
