/*
 * Shows a map screen for a navigation handler taken from the launch intent. onCreate reads the
 * handler. loadContent then has the subclass build the map with initMap, wires the data callback
 * and shows the map view. It either starts the handler's load or reports the data at once if it is
 * already there. The callback's onStart and onFinish forward to onDataLoaded, which sets the title
 * and starts the map, and to onFinish, which finishes the map. Configuration changes rebuild the
 * content unless landscape is unsupported.
 */
package com.lanmetra.thechurchapp.handlers.common;

import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;

import com.amazon.geo.maps.MapActivity;
import com.lanmetra.thechurchapp.api.LifecycleCallback;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.thechurchapp.media.MediaItem;
import com.lanmetra.util.AppUtil;
import com.lanmetra.util.DeviceUtil;
import com.lanmetra.util.IconProvider;
import com.lanmetra.widgets.FadingTextView;
import com.lanmetra.widgets.tcaMapView.BaseMapController;

public abstract class HandlerMapActivity extends MapActivity implements IconProvider {
	protected BaseMapController mapView;
	protected FragmentCompatNavigationHandler navigationHandler = null;

	// Reports the load of the handler's data to this activity
	private final LifecycleCallback dataCallback = new LifecycleCallback() {
		@Override
		public void onStart() {
			onDataLoaded();
		}

		@Override
		public void onFinish() {
			HandlerMapActivity.this.onFinish();
		}
	};

	/**
	 * Does nothing when no handler arrived in the intent. initMap must run before getContentView,
	 * which returns null while mapView is unset.
	 */
	private void loadContent() {

		if (navigationHandler != null) {
			initMap();

			// The callback is attached before loadData so that the load reports back to this
			// activity.
			navigationHandler.setHandlerFragmentCompatCallback(dataCallback);
			setContentView(getContentView());

			// When data is already present, no load will report, so onDataLoaded is called
			// directly.
			if (!navigationHandler.hasData()) {
				navigationHandler.loadData();
			}
			else {
				onDataLoaded();
			}
		}
	}

	public View getContentView() {
		return mapView != null ? mapView.createView() : null;
	}

	public void onDataLoaded()
	{
		// The title is only replaced once the handler has data.
		if(navigationHandler != null && navigationHandler.hasData())
			setTitle(navigationHandler.getTitle());
		if(mapView != null){
			mapView.onStart();
		}
	}
	
	@Override
	public DrawerArrowDrawable getTarget() {
		return null;
	}

	@Override
	public void setTarget(DrawerArrowDrawable drawerArrowDrawable) {}

	protected abstract void initMap();

	public void onFinish()
	{
		if(mapView != null){
			mapView.onFinish();
		}
	}

	@Override
	public void setIcon(Drawable icon) {}

	protected boolean isRouteDisplayed()
	{
		return false;
	}
	
	@Override
	public Drawable getIcon() {
		return null;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// On devices without landscape support, only the portrait request is made and content is
		// not reloaded for this landscape configuration.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE &&
				!DeviceUtil.isLandscapeSupported()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		else {
			loadContent();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();

		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setLogo(R.mipmap.icon);
		}

		getWindow().setFormat(PixelFormat.RGBA_8888);

		// A missing extra leaves navigationHandler null, so loadContent shows nothing.
		navigationHandler = (FragmentCompatNavigationHandler) intent.getParcelableExtra("keyHandlerParcel");

		loadContent();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
            finish();
			return true;
		case R.id.menuitem_chat:
			AppUtil.openChat();
			return true;

		case R.id.nowPlayingButton:
			MediaItem.getInstance().openPlaylistScreen(this);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		AppUtil.setupOptionsMenu(menu, this);
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		if(mapView != null){
			mapView.onResume2();
		}
	}

	@Override
	public void setTitle(String title) {
		// The title goes to the custom action bar view. It is dropped if there is no action bar or
		// that view is not found.
		if (getActionBar() != null) {
			FadingTextView titleTextView = (FadingTextView) findViewById(R.id.actionbar_title);

			if (titleTextView != null) {
				titleTextView.setText(title);
			}
		}
	}
}
