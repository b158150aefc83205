/*
 * Hosts the app's main tabbed screen. onCreate shows a splash layout, inflates the main layout
 * off-screen, builds the MainTabAdapter, and then either reuses a structure retained across a
 * configuration change or asks ApiManager to load an app with this activity as the listener. When
 * a load starts for the current instance, initializeContent swaps in the main layout, hands the
 * structure's navigation items to the adapter and drains TheChurchApp.sapHandlerQueue through
 * navigateToHandler. The structure field, the remembered selectedIndex and the adapter are shared
 * by these steps. Key, back and permission events are forwarded to the selected tab's fragment,
 * and Companion.startApp starts this activity or SubAppMainActivity.
 */
package com.lanmetra.thechurchapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lanmetra.thechurchapp.api.ApiManager;
import com.lanmetra.thechurchapp.api.ApplicationLoadListener;
import com.lanmetra.thechurchapp.dataObjects.AppLoadContext;
import com.lanmetra.thechurchapp.handlers.app.AppHandler;
import com.lanmetra.thechurchapp.handlers.common.ActionHandler;
import com.lanmetra.thechurchapp.handlers.common.HandlerFragment;
import com.lanmetra.thechurchapp.handlers.common.HeaderStyle;
import com.lanmetra.thechurchapp.handlers.common.LoadState;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.handlers.common.NavigationItem;
import com.lanmetra.thechurchapp.handlers.common.NavigationItemStates;
import com.lanmetra.thechurchapp.handlers.common.ReactNativeHandlerFragment;
import com.lanmetra.thechurchapp.handlers.playlist.PlaylistLibrary;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.AnalyticsTracker;
import com.lanmetra.util.ApplicationInstance;
import com.lanmetra.util.AppUtil;
import com.lanmetra.util.DeviceUtil;
import com.lanmetra.util.StringUtils;
import com.lanmetra.util.ThemeUtils;
import com.lanmetra.util.ViewUtil;
import com.lanmetra.util.ViewUtils;
import com.lanmetra.util.cast.CastUtil;
import com.lanmetra.util.glide.AppRequestManager;
import com.lanmetra.util.glide.GlideApp;
import com.lanmetra.util.glide.GlideImageLoader;
import com.lanmetra.util.trigger.TriggerKey;
import com.lanmetra.widgets.FadingTextView;
import com.lanmetra.widgets.appMenu.AppMenuController;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the main view pager and routes navigation handlers to its tabs.
 */
public class MainActivity extends BaseActivity implements ApplicationLoadListener {
	/**
	 * Single Companion instance behind the static startApp entry point; its private constructor
	 * keeps it the only one.
	 */
	public static final Companion Companion = new Companion();
	/** The name of the selected main tab, read by the older subtabs screen for its title. */
	public static String CurrentTabName;
	/**
	 * Tab adapter built in onCreate around the inflated root view; every tab-related call here
	 * null-checks it first.
	 */
	private MainTabAdapter navigationController;
	/**
	 * Set true only as the last step of initializeContent and reset to false in onCreate;
	 * showLoadingView does nothing once it is true.
	 */
	public boolean contentInitialized;
	/**
	 * Structure whose navigationItems define the tabs; it is retained across configuration changes
	 * and also returned as the app navigation handler.
	 */
	private ApplicationStructure structure;
	/**
	 * Tab index read back from saved state in onCreate and written in onSaveInstanceState;
	 * getCurrentNavigationHandler falls back to it when the adapter reports a negative selection.
	 */
	private int selectedIndex;
	/**
	 * Main layout inflated in onCreate but set as content only in initializeContent, so the splash
	 * stays on screen until then.
	 */
	private View rootView;

	@Override
	protected View.OnClickListener createActionItemClickListener(final FadingTextView actionItem){
		// The selected tab is looked up at click time, not when the listener is created, so a
		// later tab switch is respected.
		return new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				FragmentTabAdapter navController = (FragmentTabAdapter)MainActivity.this.getNavigationController();
				// Each lookup is null-guarded: with no adapter, no selected item or no handler,
				// the click is ignored.
				NavigationItem navItem = (navController != null) ? (NavigationItem)navController.getSelectedHandler() : null;
				NavigationHandler localObject1 = (navItem != null) ? (NavigationHandler)navItem.getNavigationHandler() : null;
				if (localObject1 != null) {
					localObject1.onActionItemClicked(R.id.actionbar_title);
				}
			}
		};
		}

	@Override
	protected void setupMenuTriggers() {
		// The side menu trigger needs a visible top bar, a toolbar and a drawer toggle; the search
		// trigger on the same button also needs search enabled on the search provider instance and
		// a current instance that is not a container app.
		super.setupMenuTriggers();
		if ((this.shouldShowTopBar()) && (this.getToolbar() != null)) {
			AppMenuController appMenuController = this.getAppMenuController();
			if ((appMenuController != null ? appMenuController.getDrawerToggle() : null) != null) {
				ApplicationInstance appInstance = ApplicationInstance.getCurrentInstance();
				appInstance.getTriggerManager().attachTrigger(TriggerKey.SIDEMENU, R.id.app_menu_button);
				ApplicationInstance appInstanceForSearch = ApplicationInstance.getSearchProviderInstance();
				if (appInstanceForSearch.isSearchEnabled()) {
					ApplicationInstance appInstanceForCheck = ApplicationInstance.getCurrentInstance();
					if (!appInstanceForCheck.isContainerApp()) {
						ApplicationInstance appInstance2 = ApplicationInstance.getCurrentInstance();
						appInstance2.getTriggerManager().attachTrigger(TriggerKey.SEARCH, R.id.app_menu_button);
					}
				}
			}
		}
	}

	private void logDebugMode() {
		// Shows the toast whenever called; onStart calls it on the foreground branch.
		AppUtil.showToast("Debug mode is ON");
	}

	/**
	 *
	 * initialize the content to be rendered.
	 */
	private void initializeContent() {
		// The structure is read from the current instance and the saved app stack removed before
		// the alive check, so both happen even if the activity is finishing.
		Log.i("MainActivity", "initializeContent()");
		ApplicationInstance instance = ApplicationInstance.getCurrentInstance();
		this.structure = instance.getStructure();
		ApplicationInstance.removeSavedAppStack();
		if (!this.isActivityAlive()) {
			return;
		}

		// Phones are locked to sensor portrait; tablets keep their orientation.
		if (!DeviceUtil.isTablet()) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
		// A queued AppHandler takes priority: it is removed, its key is loaded if non-empty, and
		// the method returns before any content is set. For a queue of [nav, app "x"], nav stays
		// queued and "x" is loaded.
		for (ActionHandler handler: TheChurchApp.sapHandlerQueue) {
			if (handler instanceof AppHandler){
				TheChurchApp.sapHandlerQueue.remove(handler);
				AppHandler appHandler = (AppHandler)handler;
				if (StringUtils.isNotEmpty(appHandler.appKey)) {
					loadAppByKey(appHandler.appKey);
				}
				return;
			}
		}
		// Content switches here from the splash to the main layout inflated in onCreate.
		setContentView(this.rootView);
		boolean showBottomBar = ApplicationInstance.getCurrentInstance().displayOptions.showBottomBar;
		// Bottom bar visibility is re-applied from display options on every call.
		ViewUtils.setVisible(this.rootView.findViewById(R.id.bottom_tabbar), showBottomBar);
		this.setupMenuTriggers();
		FragmentTabAdapter navController;
		navController = this.navigationController;
		if (navController != null) {
			// Gives the adapter the structure's tabs and the remembered index; a null structure
			// passes a null list.
			navController.setHandlers(structure != null? (List<NavigationItem>)structure.navigationItems: null, this.selectedIndex);
		}
		// Queued handlers are processed only after the adapter has its tabs, so navigateToHandler
		// can match them to tabs.
		this.flushHandlerStack();
		CastUtil.initCast();
		// Done after the handlers are set because the pager's anchoring depends on the current
		// handler's top bar style.
		this.updateViewPagerLayout();
		// Marked last, so the early returns above leave it false and showLoadingView can still
		// act.
		this.contentInitialized = true;
	}

	private void flushHandlerStack() {
		// The head is always taken and removed before navigating, so the loop ends only when the
		// queue is empty, including handlers added while navigating.
		while (TheChurchApp.sapHandlerQueue.size() > 0) {
		  	ActionHandler handler = (ActionHandler)TheChurchApp.sapHandlerQueue.get(0);
			TheChurchApp.sapHandlerQueue.remove(handler);
			navigateToHandler(handler);
		}
	}

	@Override
	public void updateViewPagerLayout() {
		// After the base update, the pager's top edge is re-anchored by the current handler's top
		// bar style.
		super.updateViewPagerLayout();
		View viewPager = this.findViewById(R.id.viewPager);
		ViewGroup.LayoutParams layoutParams;
		if (viewPager!=null) {
			layoutParams = viewPager.getLayoutParams();
		} else {
			layoutParams = null;
		}

		// Only ConstraintLayout params are changed; other params or a missing pager leave the
		// layout as it is.
		ConstraintLayout.LayoutParams params = layoutParams instanceof ConstraintLayout.LayoutParams
				? (ConstraintLayout.LayoutParams)layoutParams : null;
		NavigationHandler currHandler = this.getCurrentNavigationHandler();
		// A normal header, including no handler at all, places the pager below the toolbar
		// container and clears the parent-top constraint (-1 is ConstraintLayout's UNSET).
		// Transparent or hidden headers pin it to the parent top (0 is PARENT_ID) so content
		// starts at the top of the screen.
		if (((currHandler != null ? currHandler.topBarStyle : null) != HeaderStyle.TRANSPARENT) && ((currHandler != null ? currHandler.topBarStyle : null) != HeaderStyle.HIDDEN)) {
			if (params != null) {
				params.topToTop = -1;
			}

			if (params != null) {
				params.topToBottom = R.id.toolbar_container;
			}
		} else {
			if (params != null) {
				params.topToTop = 0;
			}

			if (params != null) {
				params.topToBottom = -1;
			}
		}

		if (params != null && viewPager != null) {
			// Setting the params again makes the view pick up the changed constraints.
			viewPager.setLayoutParams(params);
		}
	}

	@Override
	public boolean shouldShowTopBar() {
		// The top bar shows only when the base condition and the app's display option both allow
		// it.
		return super.shouldShowTopBar() && ApplicationInstance.getCurrentInstance().displayOptions.showTopBar;
	}

	@Override
	public void onStart() {
		super.onStart();
		// A launch is counted only when TheChurchApp reports foreground; markBackground follows at
		// once, and onDestroy calls markForeground.
		if (TheChurchApp.isForeground()) {
			this.logDebugMode();
			TheChurchApp.incrementLaunchCount();
			TheChurchApp.markBackground();
		}

	}

	@Override
	@SuppressLint("InflateParams")
	public void onCreate(Bundle savedInstanceState) {
		final View decorView = this.getWindow().getDecorView();
		// Flags are OR-ed into the existing visibility so flags already set are kept; this runs
		// before super.onCreate.
		decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | 1024 | 256);
		Log.i("MainActivity", "starting onCreate()");
		super.onCreate(savedInstanceState);
		ReactPlatformBridge.Companion.startReactView(this, null);
		this.contentInitialized = false;
		TheChurchApp.refreshSessionTimestamp();
		this.overridePendingTransition(0, 0);
		this.getWindow().setFormat(1);
		// A fresh start shows the splash; a restored start skips it and only reads the saved tab
		// index.
		if (savedInstanceState == null) {
			DataBindingUtil.setContentView(this, R.layout.splash);
		}else{
			selectedIndex = savedInstanceState.getInt("selected_index");
		}
		PlaylistLibrary.checkAndMigrateMediaDownloads(this);
		AppUtil.updateSecurityProvider(this);

		// Inflated without a parent and kept in rootView until initializeContent shows it.
		View view = ViewUtil.inflate(R.layout.main_activity, null, this);
		this.rootView = view;

		navigationController = new MainTabAdapter(this, this.rootView);

		// A structure retained from before a configuration change comes back here; if it has
		// content, the screen is built at once and no load is started.
		Object lastConfig = this.getLastCustomNonConfigurationInstance();
		structure = (ApplicationStructure)(lastConfig instanceof ApplicationStructure ? lastConfig : null);
		if (structure != null && ((ApplicationStructure)structure).hasContent()) {
			initializeContent();
			return;
		}

		// Applied before loading so the splash phase is portrait on phones too.
		if (!DeviceUtil.isTablet()) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}

		String appKey = getIntent().getStringExtra("appKey");
		// The intent key, set by Companion.startApp, is used when present; the disabled flag also
		// takes this path, even with a null key.
		if (appKey != null || ApiManager.getDisabledFlag().booleanValue()) {
			this.loadAppByKey(appKey);
			AnalyticsTracker.INSTANCE.setUserProperties();
			Log.i("MainActivity", "finishing onCreate()");
			return;
		}

		// With no intent key and the disabled flag unset, this literal key is loaded.
		loadAppByKey("YOUR_APP_KEY");
		AnalyticsTracker.INSTANCE.setUserProperties();
		Log.i("MainActivity", "finishing onCreate()");
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Handlers are released only on real destruction, not on a configuration change, so the
		// retained structure keeps its handlers.
		if (!this.isChangingConfigurations() && navigationController != null && navigationController != null) {
			navigationController.releaseHandlers();
		}

		// Paired with markBackground in onStart.
		TheChurchApp.markForeground();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// A React Native tab fragment sees key events first; because of the short-circuit below,
		// the base dispatch runs only if the fragment did not consume the event.
		boolean result = false;
		FragmentTabAdapter navController = (FragmentTabAdapter)navigationController;
		if(navController != null) {
			Fragment currFragment = (Fragment)navController.getFragment(navController.getSelectedIndex(), null);
			if(currFragment instanceof ReactNativeHandlerFragment){
				result = ((ReactNativeHandlerFragment)currFragment).dispatchKeyEvent(event);
			}
		}

		return result || super.dispatchKeyEvent(event)? true : false;
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Non-back keys go to the base. Back first closes an open drawer; then, when a toolbar
		// exists, the selected HandlerFragment may consume it via onBackKeyPressed; otherwise the
		// base handles it.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		} else if (this.isDrawerOpen()) {
			this.closeDrawer();
			return true;
		} else if (this.getToolbar() != null) {
			if (this.navigationController != null){
				FragmentTabAdapter navController = (FragmentTabAdapter)this.navigationController;
				int currIndex = 0;
				Fragment fragment = null;
				if (navController != null){
					currIndex = navController != null ? navController.getSelectedIndex() : 0;
					if(navigationController != null){
						fragment = (Fragment)((FragmentTabAdapter)navigationController).getFragment(currIndex, null);
					}
					if(fragment instanceof HandlerFragment && ((HandlerFragment)fragment).onBackKeyPressed()){
						return true;
					}
				}
			}
			return super.onKeyDown(keyCode, event);
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onResume() {
		AppMenuController.resetHistory();
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the adapter's current index, or 0 without an adapter, so onCreate can restore it.
		int currIndex = navigationController != null? (int)navigationController.getSelectedIndex(): 0;
		this.selectedIndex = currIndex;
		outState.putInt("selected_index", this.selectedIndex);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// After the base handling, results are forwarded to the selected tab's fragment when it is
		// a HandlerFragment.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if(navigationController != null){
			int currIndex = navigationController != null? (int)((FragmentTabAdapter)navigationController).getSelectedIndex(): 0;
			Fragment fragment = null;
			if(navigationController != null){
				fragment = (Fragment)((FragmentTabAdapter)navigationController).getFragment(currIndex, null);
			}
			if(fragment instanceof HandlerFragment){
				((HandlerFragment)fragment).handleRequestPermissionsResult(requestCode, permissions, grantResults);
			}

		}
	}

	public final MainTabAdapter getNavigationController() {
		return this.navigationController;
	}

	@Override
	public void onLoadStarted(ApplicationInstance applicationInstance) {

		// Loads for any instance other than the current one are ignored.
		if (applicationInstance != ApplicationInstance.getCurrentInstance()) {
		 	return;
		}
		initializeContent();
		
	}


	@Override
	public void onLoadComplete(ApplicationInstance applicationInstance) {
		AppMenuController menuController;
		// On completion the app menu is reloaded so it reflects the loaded data.
		menuController = this.getAppMenuController();

		if(menuController != null){
			menuController.reload();
		}
	}

	@Override
	public void onLoadFailed(ApplicationInstance applicationInstance, AppLoadContext appLoadContext, Exception ex) {
		// A null exception is logged as "unknown".
		CharSequence errMsg = ex != null ? (String)ex.toString() : "unknown";
		Log.e("MainActivity", "App Key Resolver Error: " + errMsg);
		if (!this.isActivityAlive()) {
			return;
		}

		if (applicationInstance != ApplicationInstance.getCurrentInstance()) {
			return;
		}
		// Failure is tolerated when partial data is usable: a Setup failure with constants
		// present, or a Structure failure with a structure that has content, returns and leaves
		// the screen as it is. Other failures build content with placeholder tabs.
		switch (appLoadContext) {
			case Setup:
				if (StringUtils.hasValue(applicationInstance.getConstants())) {
					return;
				}
				break;
			case Structure:
				if (applicationInstance.getStructure() != null && ((ApplicationStructure)applicationInstance.getStructure()).hasContent()) {
					return;
				}
				break;
			default:
				break;
		}
		this.initializeContent();
		List<NavigationItem> navItems = new ArrayList<>();

		// placeholder tabs so the pager has content to show
		for (int i = 0; i <= 3; ++i) {
			NavigationItem navItem = new NavigationItem();
			navItem.setNavigationHandler(NavigationHandler.CreateHandler("list", (String)null));
			navItems.add(navItem);
		}
		if(navigationController != null){
			// Only the adapter gets these tabs; structure is unchanged, so navigateToHandler and
			// getCurrentNavigationHandler still read from it.
			navigationController.setHandlers(navItems, this.selectedIndex);
		}
		
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// onCreate gets this object back through getLastCustomNonConfigurationInstance.
		return this.structure;
	}

	@Override
	public NavigationHandler getAppNavigationHandler() {
		// The structure itself serves as the app's navigation handler.
		return this.structure;
	}

	public final void navigateToHandler(ActionHandler actionHandler) {
		// Only NavigationHandler instances are handled; null and other handlers are ignored. The
		// first tab whose handler equals the given one wins. For tabs [A, B, C] and a handler
		// equal to B, index 1 becomes both the bottom bar item id and the selected tab.
		if (actionHandler != null) {
			boolean test = actionHandler instanceof NavigationHandler;
			if (test) {
				int indexOfNavItem = -1;
				List<NavigationItem> navItems;
				NavigationHandler navHandler = (NavigationHandler)actionHandler;
				ApplicationStructure appStructure = this.structure;
				navItems = appStructure != null? (List<NavigationItem>)appStructure.navigationItems: null;
				if (navItems != null && navHandler != null) {
					int count = navItems.size();

					for (int i = 0; i < count; ++i) {
						NavigationItem navItem = (NavigationItem)navItems.get(i);
						if (navHandler.equals(navItem.getNavigationHandler())) {
							indexOfNavItem = i;
							break;
						}
					}
				}

				if (indexOfNavItem >= 0) {
					if (this.navigationController != null){
						if (ApplicationInstance.getCurrentInstance().displayOptions.showBottomBar) {
							
							BottomNavigationView bottomTabs = ((MainTabAdapter)this.navigationController).getBottomTabBar();
							if(bottomTabs != null){
								bottomTabs.setSelectedItemId(indexOfNavItem);
							}
						}

						navigationController.onTabSelected(indexOfNavItem);
					}
				} else {
					// With no matching tab, a "sapTimestamp" extra of the current millis is added
					// before navigating, or the unavailable-content error is shown.
					if (navHandler != null) {
						navHandler.setExtra("sapTimestamp", String.valueOf(System.currentTimeMillis()));
					}

					NavigationHandler.navigateOrShowError(navHandler, this, R.string.error_content_is_unavailable, 0);
				}
			}
		}
	}

	@Override
	public void setupNavigationDrawer() {
		// Drawer setup is skipped when the current content view has no main_drawer_layout.
		if (this.findViewById(R.id.main_drawer_layout) != null) {
			super.setupNavigationDrawer();
		}
	}

	private void loadAppByKey(String appKey) {
		// This activity is the listener, so the results arrive in onLoadStarted, onLoadComplete
		// and onLoadFailed.
		ApiManager.getInstance().loadApp(appKey, this);
	}

	public static final void startApp(String appKey, Context context, int flags) {
		// Static entry point that delegates to Companion.startApp.
		Companion.startApp(appKey, context, flags);
	}

	@Override
	public ThemeUtils.ThemeBuilder getTopBarThemeBuilder() {
		HandlerFragment fragment;
		ThemeUtils.ThemeBuilder builder;
		// The selected tab fragment's builder is preferred; with no handler, fragment or builder,
		// the base builder is used.
		NavigationHandler currHandler = (NavigationHandler)this.getCurrentNavigationHandler();
		if (currHandler != null) {
			fragment = currHandler.getFragment();
			if (fragment != null) {
				builder = ((HandlerFragment)fragment).getThemeBuilderForTopBar();
				if (builder != null) {
					return builder;
				}
			}
		}

		return super.getTopBarThemeBuilder();
	}

	@Override
	public ThemeUtils.ThemeBuilder getBottomBarThemeBuilder() {
		HandlerFragment fragment;
		ThemeUtils.ThemeBuilder builder;
		// Same fallback chain as the top bar; a non-null result is then bound to the bottom tab
		// bar, which is null without an adapter.
		NavigationHandler currHandler = (NavigationHandler)this.getCurrentNavigationHandler();
		if (currHandler == null || (fragment = currHandler.getFragment()) == null
				|| (builder = fragment.getThemeBuilderForBottomBar()) == null) {
			builder = super.getBottomBarThemeBuilder();
		}

		if (builder != null) {
			builder.setView(this.navigationController != null? ((MainTabAdapter)this.navigationController).getBottomTabBar(): null);
		}
		return builder;
	}

	@Override
	public NavigationHandler getCurrentNavigationHandler() {
	   
		NavigationHandler navHandler = null;
		// The adapter's index is used unless it is negative or there is no adapter. For example,
		// an adapter index of -1 with selectedIndex 2 reads structure item 2. The result is null
		// when the structure, its list or the item is null.
		int selectedIndex = this.navigationController != null ? (int)((FragmentTabAdapter)this.navigationController).getSelectedIndex() : -1;
		int index = selectedIndex < 0 ? this.selectedIndex : selectedIndex;

		if (this.structure != null && this.structure.navigationItems != null) {
			NavigationItem navItem = this.structure.navigationItems.get(index);
			if (navItem != null) {
				navHandler = navItem.getNavigationHandler();
			}
		}

		return navHandler;
	}

	public final void updateInstance(ApplicationInstance appInstance) {
		List<NavigationItem> navItems;
		// A null instance is ignored, and an instance whose structure lacks content is reloaded by
		// its key. Otherwise its structure is adopted, each tab's fragment is reset so tabs are
		// rebuilt, and the content is reinitialized.
		if (appInstance == null) {
			return;
		}
		if (appInstance.getStructure() == null || !((ApplicationStructure)appInstance.getStructure()).hasContent()) {
			loadAppByKey(appInstance.appKey);
			return;
		}

		structure = (ApplicationStructure)appInstance.getStructure();
		ApplicationStructure appStructure = this.structure;
		navItems = appStructure != null ? appStructure.navigationItems: null;
		if(navItems != null){
			for (NavigationItem navItem : navItems) {
				NavigationHandler navHandler = navItem.getNavigationHandler();
				if (navHandler != null) {
					navHandler.resetFragment();
				}
			}
		}
		
		this.initializeContent();
	}

	public final void showLoadingView() {
		// Does nothing once content is initialized. Sub apps want app_loading_view and other apps
		// want the splash; the current layout is inferred from whether loading_image_view exists,
		// and content is replaced only when the two differ. For a sub app showing the splash, the
		// layout is switched and styling continues; the splash path stops here.
		if (this.contentInitialized) {
			return;
		}
		boolean hasLoadingView = findViewById(R.id.loading_image_view) != null;
		int layout = hasLoadingView ? R.layout.app_loading_view: R.layout.splash;
		int newLayout = R.layout.splash;
		ApplicationInstance appInstance = ApplicationInstance.getCurrentInstance();
		if (appInstance.getIsSubApp()) {
			newLayout = R.layout.app_loading_view;
		}
		if (layout != newLayout) {
			DataBindingUtil.setContentView(this, newLayout);
			layout = newLayout;
		}
		if (layout == R.layout.splash) {
			return;
		}
		// Top and bottom bars are themed with an opaque white background and black foreground for
		// the loading view.
		ThemeUtils.ThemeBuilder topBarThemeBuilder = new ThemeUtils.ThemeBuilder(this);
		topBarThemeBuilder.setBackgroundColor(0xffffffff);
		topBarThemeBuilder.setForegroundColor(0xff000000);
		topBarThemeBuilder.setGravity(Gravity.TOP);
		topBarThemeBuilder.apply();
		
		ThemeUtils.ThemeBuilder bottomBarThemeBuilder = new ThemeUtils.ThemeBuilder(this);
		bottomBarThemeBuilder.setBackgroundColor(0xffffffff);
		bottomBarThemeBuilder.setForegroundColor(0xff000000);
		bottomBarThemeBuilder.setGravity(Gravity.BOTTOM);
		bottomBarThemeBuilder.apply();
		
		NavigationItemStates states = ApplicationInstance.getCurrentInstance().states;
		// The loading-state navigation item supplies the image and title; it is null when there
		// are no states or no such item.
		NavigationItem navItem = states != null? (NavigationItem)ApplicationInstance.getCurrentInstance().states.getNavigationItemForState(LoadState.LOADING): null;
		
		ImageView imageView = (ImageView)findViewById(R.id.loading_image_view);
		if (imageView != null) {
			int targetDimen = getResources().getDimensionPixelSize(R.dimen.app_loading_view_image_size);
			URL imageUrl;
			if ((navItem != null ? navItem.images : null) != null) {
				// A square URL variant "icon_circle" is picked for the configured image size.
				imageUrl = navItem.images.getOptimalUrl(targetDimen, targetDimen, "icon_circle");
			} else {
				imageUrl = null;
			}
			if(imageUrl != null){
				AppRequestManager reqManager = GlideApp.with(this);
				// Both callbacks return false, so Glide still handles the result itself; the image
				// container is shown only once an image is ready.
				GlideImageLoader.companion.load(imageUrl.toString(), reqManager).listener(new RequestListener<Drawable>() {
					@Override
					public boolean onLoadFailed(GlideException glideException, Object model, Target<Drawable> target, boolean isFirstResource) {
						return false;
					}

					@Override
					public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
						ViewUtils.setVisible(MainActivity.this.findViewById(R.id.loading_image_view_container), true);
						return false;
					}
				}).into(imageView);
			}
		}

		TextView textView = (TextView)this.findViewById(R.id.loading_text_view);
		if (textView != null) {
			// The title is shown only when the loading item has images; otherwise null is passed.
			ViewUtils.setText((TextView)textView, (navItem != null ? navItem.images : null) != null ? navItem.title : null, true);
		}

		Button cancelButton = (Button)this.findViewById(R.id.loading_cancel_button);
		if (cancelButton != null) {
			// Cancel restores the app stack saved by Companion.startApp.
			cancelButton.setOnClickListener(v -> ApplicationInstance.restoreSavedAppStack());
		}

	}

	public static final class Companion {
		private Companion() {
		}

		/**
		 * The current stack is saved first so the loading view's cancel can restore it. Sub apps
		 * open SubAppMainActivity, others this class; onCreate reads the key from the "appKey"
		 * extra, and the transition animation is turned off when the context is an activity.
		 */
		public final void startApp(String appKey, Context context, int flags) {
			Class cls;
			ApplicationInstance.saveStack();
			ApplicationInstance appInstance = ApplicationInstance.getInstance(appKey);
			if (appInstance.getIsSubApp()) {
				cls = SubAppMainActivity.class;
			} else {
				cls = MainActivity.class;
			}

			Intent i = new Intent(context, cls);
			i.addFlags(flags);
			i.putExtra("appKey", appKey);
			context.startActivity(i);
			if (context instanceof Activity) {
				((Activity)context).overridePendingTransition(0, 0);
			}

		}
	}
}
