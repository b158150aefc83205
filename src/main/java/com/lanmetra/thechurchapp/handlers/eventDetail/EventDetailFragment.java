/*
 * Shows one event's detail page by hosting the map view built by an EventDetailMapController.
 * onCreateView records the saved instance state, and initializeContent later uses it to rebuild
 * the content view, so onCreateView has to run first. Each call to initializeContent tears down
 * the previous content view before adding the new one. The handler passed in must be an
 * EventDetailHandler, because every method that reads it casts it to that type.
 */
package com.lanmetra.thechurchapp.handlers.eventDetail;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.glide.GlideProvider;
import com.lanmetra.widgets.TCAShareActionProvider;
import com.lanmetra.widgets.tcaMapView.TCAMapFragment;

/**
 * Fragment for displaying event detail
 * 
 */
public class EventDetailFragment extends TCAMapFragment {
  /**
   * Holds the Bundle given to the last onCreateView; it is null if the fragment had no saved state
   * or the view was never created.
   */
  private android.os.Bundle savedState = null;

  // **********************************************************
  // Constructor Section
  // **********************************************************
  public EventDetailFragment() {
    super();
  }

  @SuppressLint("ValidFragment")
  public EventDetailFragment(NavigationHandler handler) {
    super(handler);
  }

  @Override
  protected void addMenuItems(Menu menu) {
    super.addMenuItems(menu);

    // Adds the share action to the menu, using the sharing data held by the event handler.
    TCAShareActionProvider.setup(getActivity(), menu, ((EventDetailHandler) handler).sharingData, null);
  }
  
  @Override
  public int getBackgroundResourceId() {
    return R.color.detail_items_layout_background;
  }

  @Override
  public void initializeContent() {
    // Sets the title and refreshes the menu first, so the share action matches the handler's
    // current data before the content is rebuilt.
    setTitle(((EventDetailHandler) handler).getTitle());

    refreshOptionsMenu();

    // Called again on a later refresh: the old controller view is destroyed and removed, so the
    // container never holds two copies of the content.
    if (contentRootView != null) {
      if (mapController != null) {
        mapController.onDestroyView();
      }

      viewStates.removeView(contentRootView);
    }

    contentRootView = createMapControllerView(savedState);
    // Inserts the view at index 1 of viewStates, so it sits after whatever child is at index 0.
    viewStates.addView(contentRootView, 1);

    // onStart binds the header and fills the detail rows, and it has to follow view creation
    // because it looks up views in the new root.
    mapController.onStart();
    mapController.onResume2();

    showContent();
  }

  /*
   * (non-Javadoc)
   * @see
   * com.lanmetra.widgets.tcaMapView.TCAMapFragment#initializeMapController()
   */
  @Override
  protected void initializeMapController() {
    if (mapController == null) {
      mapController = new EventDetailMapController(GlideProvider.withFragment(this), (EventDetailHandler) handler,
          getActivity());
    }
  }

  @Override
  public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container,
      android.os.Bundle savedInstanceState) {
    android.view.View rootView = super.onCreateView(inflater, container, savedInstanceState);

    setBackgroundResource(getBackgroundResourceId());
    
    // Stored for initializeContent, which passes it to createMapControllerView.
    savedState = savedInstanceState;

    return rootView;
  }
}
