/*
 * Base tab screen for subtabs below the header. initialize sets the window format and layout,
 * clears the tab host and adds one placeholder tab showing an empty activity, then wires the title
 * bar buttons. Subclasses fill navItems, then call initializeTabHost to drop the placeholder and
 * configureTabHost to add up to four tabs. Options menu handling is delegated to
 * ApplicationStructure.
 */
package com.lanmetra.thechurchapp;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TabHost;

import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.ApplicationInstance;

import java.util.List;

public abstract class SubtabsActivity extends TabActivity {
	private static final String TAG = "SubtabsActivity";
    private static final int NOW_PLAYING_BUTTON = R.id.titlebar_now_playing_button;
    private static final int SUB_APP_BUTTON = R.id.titlebar_sub_app_button;
    private static final int MAX_TABS = 4;
    
    private TabHost tabs;
    protected List<NavigationItem> navItems;
    /**
     * Layout and title bar ids are protected fields so a subclass can reassign them before
     * onCreate calls initialize.
     */
    protected int LAYOUT = R.layout.subtabs;

    protected int TITLE_BAR = R.id.subtabs_title_bar;
	private String feedUrl;
    
	@Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        initialize();
    }

    protected void initialize() {
    	setupWindow();
        setContentView(LAYOUT);
        initializeTabHost();
        this.configureEmptyTabHost();
        
        setupSubApp();
        setupNowPlayingButton();
    }
    
    private void setupWindow() {
        getWindow().setFormat(PixelFormat.RGBA_8888);    	
    }
    
    /**
     * Fetches the tab host and removes any existing tabs
     */
    protected void initializeTabHost() {
    	tabs = getTabHost();
        tabs.clearAllTabs();
    }
    
    /**
     * A temporary blank view to prevent the user from seeing
     * an empty tab while the loading is occurring
     */
    private void configureEmptyTabHost() {
    	TabHost.TabSpec spec = tabs.newTabSpec("");
    	spec.setIndicator(new MainTabIndicator(this, new NavigationItem(false)));
    	spec.setContent(new Intent(this, EmptyActivity.class));
    	tabs.addTab(spec);
    }
    
    /**
     * Defines the indicator, content and default tab
     */
    protected void configureTabHost() {
    	// navItems must be non-null here. A list of six items is cut to its first four, and
    	// subList returns a view of the original list.
    	if(navItems.size() > MAX_TABS) navItems = navItems.subList(0, MAX_TABS);
    	// i counts only the tabs actually added, so a skipped item leaves no gap in the order
    	// passed to the indicator.
    	int i = 0;
    	for (NavigationItem navItem: navItems) {
    		TabHost.TabSpec spec = createTab(navItem, i, navItems.size());
        	if(spec != null) {
        		tabs.addTab(spec);
        		i++;
        	}
        }
    	
		setDefaultTab(0);
    }
    
	protected TabHost.TabSpec createTab(NavigationItem item, int order, int tabCount) {

		TabHost.TabSpec spec;
		try {
			spec = tabs.newTabSpec(item.getName());
			spec.setIndicator(new SubtabIndicator(this, item.getName(), order, navItems.size()));
			// A HandlerException from building the intent drops this tab: it is logged and null is
			// returned, which configureTabHost skips.
			spec.setContent(item.getNavigationHandler().getIntent(this));
		} catch(HandlerException e) {
			Log.e(TAG, e.toString());
			spec = null;
		}

		return spec;
	}
    
    
	private View.OnClickListener getSubAppOnClickListener() {
        final Activity activity = this;
        View.OnClickListener listener = new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		// Finishing returns to the activity beneath this one in the back stack.
        		activity.finish();
        	}
        };
		
        return listener;
	}
	
	private View.OnClickListener getNowPlayingOnClickListener() {
        final Activity activity = this;
        View.OnClickListener listener = new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		AudioPlayer.getInstance().show(activity);
        	}
        };
		
        return listener;
	}
	
	/**
	 * If the current app is a subapp, allow the user to return to 
	 * the subapp selection screen by clicking the home button
	 */
	private void setupSubApp() {
		boolean isSubapp = ApplicationInstance.getCurrentInstance().getIsSubApp();
		boolean showButton = getIntent().getBooleanExtra("showSubAppButton", false);
		
		// check whether or not this is truly a subapp and its parent app
		// actually wants the subapp button to be displayed
		if(isSubapp && showButton) {
			View.OnClickListener listener = getSubAppOnClickListener();
			getTitleBar().setTitleButtonClickListener(SUB_APP_BUTTON, listener);
		}
	}
	
	private void setupNowPlayingButton() {
		// Checked once during initialize, so a playlist started later does not attach the listener
		// on this screen.
		if(AudioPlayer.getInstance().hasPlaylist()) {
			View.OnClickListener listener = getNowPlayingOnClickListener();
			getTitleBar().setTitleButtonClickListener(NOW_PLAYING_BUTTON, listener);
		}
	}
	
    protected void setTitle(String title) {
		String altTitle = this.getIntent().getStringExtra("altTitle");
		// Precedence is the "title" extra, then the given title, then the "altTitle" extra when
		// the given title is null or blank. Example: title null, altTitle "Events" and no "title"
		// extra gives "Events".
		if(title==null || "".equals(title.trim())) title = altTitle;
		
    	String navTitle = getIntent().getStringExtra("title");
    	if(navTitle != null) title = navTitle;

    	// If every source is blank the existing title is kept; otherwise both the window title and
    	// the title bar are updated.
    	if(title != null && !"".equals(title.trim())) {
    		super.setTitle(title);
    		getTitleBar().setTitle(title);
    	}
    }
    
    protected TitleBar getTitleBar() {
    	TitleBar titleBar =  (TitleBar)findViewById(TITLE_BAR);
    	// Fails fast when the current layout has no view with the TITLE_BAR id.
    	if(titleBar == null) throw new RuntimeException("Attempt to access the TitleBar, which is null");
    	return titleBar;
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		ApplicationStructure.populateMenu(menu);
		return true;
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		super.onMenuItemSelected(featureId, item);
		
		ApplicationStructure.menuItemSelected(item, this);
        return true;
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
    
	@Override
    public void onDestroy() {
    	super.onDestroy();
    	// isFinishing separates a real close from destruction for a configuration change, so the
    	// close check runs only on a real close.
    	if(isFinishing()) {
    		TheChurchApp.applicationMightClose();
    	}
    }
}
