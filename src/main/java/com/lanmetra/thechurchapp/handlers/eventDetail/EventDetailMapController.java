/*
 * Builds and runs the event detail screen: a header with the image, title, date and calendar
 * button, then a column of detail rows led by an embedded map. createView measures the image
 * width, picks the layout with or without an image and inflates it. onStart must come after it,
 * because bindHeader and populateItems read that layout's views and the chosen layout id. The
 * header image loads asynchronously into imageBitmaps, and onLoaded shows it, blurring a copy for
 * the background when the layout has a background view. Taps on the map overlay, detail rows and
 * calendar button all go to onClick, which opens directions, navigates or starts a calendar
 * insert.
 */
package com.lanmetra.thechurchapp.handlers.eventDetail;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.dataObjects.EventItem;
import com.lanmetra.thechurchapp.dataObjects.ItemGroupList;
import com.lanmetra.thechurchapp.handlers.browser.ExternalBrowserHandler;
import com.lanmetra.thechurchapp.handlers.browser.InternalBrowserHandler;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.handlers.common.NavigationItem;
import com.lanmetra.thechurchapp.handlers.location.Location;
import com.lanmetra.thechurchapp.handlers.system.PhoneHandler;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.DeviceUtil;
import com.lanmetra.util.ImageLoader;
import com.lanmetra.util.ImageUtil;
import com.lanmetra.util.LogoLoader;
import com.lanmetra.util.StringUtils;
import com.lanmetra.util.ViewUtils;
import com.lanmetra.util.glide.AppRequestManager;
import com.lanmetra.widgets.TypefaceTextView;
import com.lanmetra.widgets.tcaMapView.BaseMapController;
import com.lanmetra.widgets.tcaMapView.MapViewOptions;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Map controller for event detail map view.
 * 
 *
 */
public class EventDetailMapController extends BaseMapController
    implements View.OnClickListener, ImageLoader.ImageViewCallback {
  /**
   * Set by createView: the full screen width in portrait, half the display width in landscape;
   * used for the header size and the image URL.
   */
  private int imageWidth = 0;
  /**
   * Null means no header image, and createView then picks the no-image layout.
   */
  private URL imageUrl = null;
  /**
   * Either R.layout.event_detail or R.layout.event_detail_no_image once createView has run;
   * bindHeader and populateItems branch on it.
   */
  private int layoutId = 0;
  /**
   * Filled by ImageLoader.loadList; only the first bitmap is displayed. It is cleared before each
   * load so an old image cannot be shown.
   */
  private ArrayList<Bitmap> imageBitmaps;

  
  public EventDetailHandler eventHandler;
  /**
   * Used for inflating rows, reading resources and starting activities.
   */
  protected Context context2;

  public EventDetailMapController(AppRequestManager imageLoader, EventDetailHandler eventHandler, Context context) {
    super(context);

    this.imageLoader = imageLoader;
    this.eventHandler = eventHandler;
    this.context2 = context;
    imageBitmaps = new ArrayList<Bitmap>();
  }

  /**
   * Adds the date item
   */
  private void addDateItem() {
    if (eventHandler == null) {
      return;
    }
    
    String dateDescription = eventHandler.getDateDescription();
    
    // A null or empty date description adds no row.
    if (!StringUtils.isNotEmpty(dateDescription)) {
      return;
    }

    ViewGroup itemsContainer = (ViewGroup) rootView.findViewById(R.id.itemsContainer);

    ViewGroup dateItem = (ViewGroup) ViewUtils.inflate(R.layout.detail_item, null, context2);

    ViewUtils.setTextViewText(dateItem, R.id.title, "Date/Time", false);
    ViewUtils.setTextViewText(dateItem, R.id.subtitle, dateDescription, false);

    itemsContainer.addView(dateItem);
  }

  /**
   * Adds the description item
   */
  private void addDescriptionItem() {
    // The description goes in the title slot with the title-only style, so the row shows just the
    // text with no heading.
    if (eventHandler == null || !StringUtils.isNotEmpty(eventHandler.description)) {
      return;
    }

    ViewGroup itemsContainer = (ViewGroup) rootView.findViewById(R.id.itemsContainer);

    ViewGroup descItem = (ViewGroup) ViewUtils.inflate(R.layout.detail_item, null, context2);

    // set title
    ViewUtils.setTextViewText(descItem, R.id.title, eventHandler.description, false);
    ViewUtils.applyTitleOnlyStyle(descItem, R.id.title);

    // add to items container
    itemsContainer.addView(descItem);
  }

  // **********************************************************
  // Private methods
  // **********************************************************
  /**
   * Adds an item group
   * 
   * @param which the desired item group
   */
  private void addItemGroup(int which) {
    // Called with 0 and 1 by populateItems, which places group 0 before the description and group
    // 1 after it; a missing group list or group adds nothing.
    if (eventHandler == null) {
      return;
    }

    ViewGroup itemsContainer = (ViewGroup) rootView.findViewById(R.id.itemsContainer);

    ItemGroupList itemGroups = eventHandler.itemGroups;
    List<NavigationItem> items = (itemGroups != null) ? itemGroups.getItems(which) : null;

    if (items != null) {
      for (NavigationItem item : items) {
        View navItem = ViewUtils.inflate(R.layout.detail_item, null, context2);

        // set title and subtitle
        ViewUtils.setTextViewText(navItem, R.id.title, item.getName(), false);
        // A row whose subtitle is empty gets the title-only style.
        ViewUtils.setTextViewText(navItem, R.id.subtitle, item.subtitle, false);
        if (StringUtils.isEmpty(item.subtitle))
          ViewUtils.applyTitleOnlyStyle(navItem, R.id.title);

        // Attach navigation handler
        NavigationHandler navHandler = item.getNavigationHandler();
        if (navHandler != null) {
          // The item is stored as the tag so that onClick can read it back and call its handler's
          // navigate.
          navItem.setTag(item);
          navItem.setClickable(true);
          navItem.setOnClickListener(this);

          TypefaceTextView subtitle = (TypefaceTextView) navItem.findViewById(R.id.subtitle);
          // Rows that can be tapped get their subtitle in this fixed opaque ARGB color, to set
          // them apart from plain rows.
          subtitle.setTextColor(0xff1d8dfe);

          if (navHandler instanceof ExternalBrowserHandler || navHandler instanceof InternalBrowserHandler
              || navHandler instanceof PhoneHandler) {
            // Web and phone values stay on one line and fade at the edge instead of wrapping.
            subtitle.setSingleLine(true);
            subtitle.setFadingEdge(TypefaceTextView.FadingEdge.HORIZONTAL);
          }
        }

        // add to items container
        itemsContainer.addView(navItem);
      }
    }
  }

  /**
   * Adds the location item
   */
  private void addLocationItem() {
    if (eventHandler == null || eventHandler.location == null) {
      return;
    }

    // A location with no formatted description adds no row.
    String description = eventHandler.location.getFormattedDescription();
    if (description == null) {
      return;
    }

    ViewGroup itemsContainer = (ViewGroup) rootView.findViewById(R.id.itemsContainer);

    ViewGroup locationItem = (ViewGroup) ViewUtils.inflate(R.layout.detail_item, null, context2);

    ViewUtils.setTextViewText(locationItem, R.id.title, "Location", false);

    TextView subtitleTextView = (TextView) locationItem.findViewById(R.id.subtitle);
    if (subtitleTextView != null) {
      subtitleTextView.setText(description);

      // Selectable, so the address text can be copied.
      subtitleTextView.setTextIsSelectable(true);
    }

    itemsContainer.addView(locationItem);
  }

  /**
   * Adds the map item
   */
  private void addMapItem() {
    if (eventHandler == null) {
      return;
    }

    Location location = eventHandler.location;
    // Without a valid location the map row is left out altogether.
    if (location == null || !location.isValid()) {
      return;
    }

    // Get the map view's container and remove the map view from it.
    ViewGroup mapParentGroup = (ViewGroup) mapView.getParent();
    if (mapParentGroup != null) {
      // A view can have only one parent in Android, so the map view is detached from any earlier
      // parent before it is placed in the new row; adding it while still attached would throw.
      mapParentGroup.removeView(mapView);
    }

    ViewGroup itemsContainer = (ViewGroup) rootView.findViewById(R.id.itemsContainer);

    ViewGroup mapItem = (ViewGroup) ViewUtils.inflate(R.layout.detail_item, null, context2);
    ViewGroup mapDetailItemContent = ((ViewGroup) mapItem.findViewById(R.id.detailItemContent));
    // The row's normal content is replaced by the map, with no padding, so the map fills the row.
    mapDetailItemContent.removeAllViews();
    mapDetailItemContent.setPadding(0, 0, 0, 0);
    mapDetailItemContent.addView(mapView);

    itemsContainer.addView(mapItem);

    // Check the inner map item's visibility.
    if (mapView.getVisibility() == View.GONE) {
      // Set the text on the title.
      ViewUtils.setTextViewText(mapItem, R.id.title, context2.getResources().getString(R.string.directions_field_text),
          false);

      // Set the id and add the onclick event listener to the map item.
      mapItem.setId(R.id.mapClickView);
      mapItem.setClickable(true);
      mapItem.setOnClickListener(this);
    } else {
      // Center the map on the map pin.
      if (eventHandler.location.hasPosition()) {
        // Centering needs a position; a valid location without one shows the map uncentered.
        centerMapOnLocation();
      }
    }
  }

  /**
   * Loads the header image
   */
  private void loadHeaderImage() {
    // Only called for the image layout, where imageUrl is non-null, so the toString call below
    // cannot fail on null.
    final ViewGroup headerContainer = (ViewGroup) rootView.findViewById(R.id.headerContainer);

    Configuration config = context2.getResources().getConfiguration();
    boolean orientationPortrait = config.orientation == Configuration.ORIENTATION_PORTRAIT;

    int artworkHeight = 0;
    int width;
    int height;
    // Portrait uses a 16:9 header: width 1080 gives height (int)(1080 * 0.5625) = 607.
    if (orientationPortrait) {
      width = imageWidth;
      height = artworkHeight = (int) (0.5625f * imageWidth);
    } else {
      width = imageWidth;
      height = -1;

      // set artwork height
      ImageView artwork = (ImageView) headerContainer.findViewById(R.id.artwork);
      if (artwork != null) {
        ViewGroup.LayoutParams artworkLP = artwork.getLayoutParams();
        artworkLP.height = (int) (0.5625f * imageWidth);
        artwork.setLayoutParams(artworkLP);

        artworkHeight = artworkLP.height;
      } else {
        // Without an artwork view the logo loader gets WRAP_CONTENT as its height.
        artworkHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
      }
    }

    ViewGroup.LayoutParams lp = headerContainer.getLayoutParams();
    lp.width = width;
    lp.height = height;
    headerContainer.setLayoutParams(lp);
    int backgroundColor = ContextCompat.getColor(TheChurchApp.getAppContext(), R.color.event_detail_header_logo_loader);
    // Shows a tinted logo at the artwork size while the real image loads.
    LogoLoader.showLogoWithTint(imageLoader, headerContainer, width, artworkHeight, backgroundColor);

    // load the image
    imageBitmaps.clear();
    // Loads into imageBitmaps and reports to onLoaded or onFailed on this controller.
    ImageLoader.loadList(imageBitmaps, imageUrl.toString(), true, this);
  }

  /**
   * Binds the header data to its view
   */
  private void bindHeader() {
    ViewGroup headerContainer = (ViewGroup) rootView.findViewById(R.id.headerContainer);
    if (headerContainer == null || eventHandler == null) {
      return;
    }

    if (layoutId == R.layout.event_detail) {
      loadHeaderImage();
    }

    // main content
    View infoContainer = headerContainer.findViewById(R.id.infoContainer);
    // Without an image the text block is centered vertically: the bottom rule is removed, margins
    // are zeroed and text shadows are cleared.
    if (layoutId == R.layout.event_detail_no_image) {
      RelativeLayout.LayoutParams infoContainerLayoutParams = (RelativeLayout.LayoutParams) infoContainer
          .getLayoutParams();
      infoContainerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
      infoContainerLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
      infoContainerLayoutParams.topMargin = 0;
      infoContainerLayoutParams.bottomMargin = 0;
      infoContainer.setLayoutParams(infoContainerLayoutParams);

      int[] ids = new int[] { R.id.title, R.id.subtitle, R.id.time };
      for (int id : ids) {
        TextView textView = (TextView) infoContainer.findViewById(id);
        if (textView != null) {
          textView.setShadowLayer(0, 0, 0, 0);
        }
      }
    }
    ViewUtils.setTextViewText(infoContainer, R.id.title, eventHandler.title, true);
    ViewUtils.setTextViewText(infoContainer, R.id.subtitle, eventHandler.subtitle, true);

    String dateDescription = eventHandler.getDateDescription();
    // The time line appears only when title or subtitle is empty, so at most two text lines show
    // beyond the title.
    ViewUtils.setTextViewText(infoContainer, R.id.time,
        (StringUtils.isNotEmpty(eventHandler.title) && StringUtils.isNotEmpty(eventHandler.subtitle)) ? null
            : dateDescription, true);

    TextView subtitle = (TextView) infoContainer.findViewById(R.id.subtitle);
    TextView time = (TextView) infoContainer.findViewById(R.id.time);
    // When only the time shows beneath the title, it gets a top margin to take the place of the
    // missing subtitle.
    if (subtitle != null && time != null && subtitle.getVisibility() == View.GONE && time.getVisibility() != View.GONE) {
      LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) time.getLayoutParams();
      params.setMargins(0,
          context2.getResources().getDimensionPixelSize(R.dimen.event_detail_time_no_subtitle_margin_top), 0, 0);
      time.setLayoutParams(params);
    }


     View calendarButton = infoContainer.findViewById(R.id.calendar);
     
     // The calendar button works only when the first event has a start date; otherwise it is
     // hidden, so onClick sees no calendar taps for such events.
     if(eventHandler.events != null && eventHandler.events.size()> 0 && eventHandler.events.get(0).startDate != null) {
     calendarButton.setOnClickListener(this);
     } else {
     	calendarButton.setVisibility(View.GONE);
     }
   
  }

  /**
   * Populates the items container
   */
  private void populateItems() {
    ViewGroup itemsContainer = (ViewGroup) rootView.findViewById(R.id.itemsContainer);
    // Clearing first means a repeated onStart rebuilds the rows rather than duplicating them.
    itemsContainer.removeAllViews();

    if (layoutId == R.layout.event_detail_no_image) {
      LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) itemsContainer.getLayoutParams();
      lp.width = DeviceUtil.getScreenWidth();
      itemsContainer.setLayoutParams(lp);
    }

    // The order of these calls is the order the rows appear: map, date, location, group 0,
    // description, group 1.
    addMapItem();

    addDateItem();

    addLocationItem();

    addItemGroup(0);

    addDescriptionItem();

    addItemGroup(1);


  }

  private void centerMapOnLocation() {
    // Add the location pin to the map view
    mapView.setLocationPins(Arrays.asList(eventHandler.location));

    // Wait until after the map views layout to center 
    // (this allows the map to determine the center based on its own height/width)
    mapView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
      @Override
      public boolean onPreDraw() {
        // Only center once the map is ready
        if (mapView != null && mapView.isProviderReady()) {
          // Now that the map is ready, remove this pre draw listener so this block runs only once
          if (mapView.getViewTreeObserver().isAlive()) {
            mapView.getViewTreeObserver().removeOnPreDrawListener(this);
          }

          // Center and adjust the zoom
          if (eventHandler != null && eventHandler.location != null) {
            //Adjust the center of the map as desired
            mapView.setCenter(eventHandler.location.getLatitude() + 0.001,
                eventHandler.location.getLongitude() - 0.0075, 14);
          }
        }

        // Returning true lets the current drawing pass proceed
        return true;
      }
    });
  }

  // **********************************************************
  // Public methods
  // **********************************************************

  /*
   * (non-Javadoc)
   * 
   * @see com.lanmetra.widgets.tcaMapView.BaseMapController#onStart()
   */
  @Override
  public void onStart() {
    // Both steps read rootView and layoutId, so createView must have run.
    bindHeader();

    populateItems();
  }

  @Override
  public void onLoaded(ImageView imageView, boolean wasAlreadyLoadedFlag) {
    // The imageView argument is ignored; the artwork view is looked up in rootView again.
    final ImageView mImageView = (ImageView) rootView.findViewById(R.id.artwork);
    final ImageView mBackgroundImageView = (ImageView) rootView.findViewById(R.id.background_artwork);
    if(mImageView != null && imageBitmaps.size() != 0) {
      if(mBackgroundImageView == null) {
        mImageView.setImageBitmap(imageBitmaps.get(0));
      } else {
        // The blur runs on the thread pool, and onPostExecute sets both images on the main thread.
        // If the blur throws, the background gets null while the sharp image is still shown.
        AsyncTask<Object, Void, Bitmap> blurTask = new AsyncTask<Object, Void, Bitmap>(){
          @Override
          protected Bitmap doInBackground(Object... params) {
            Bitmap backgroundBitmap = null;
            if (params.length > 0) {
              try {
                backgroundBitmap = ImageUtil.BitmapTasks.blurBitmap((Bitmap) params[0]);
              } catch (Exception e) {

              }
            }

            return backgroundBitmap;
          }

          @Override
          protected void onPostExecute(Bitmap backgroundBitmap) {
            //Display the default image
            mImageView.setImageBitmap(imageBitmaps.get(0));

            mBackgroundImageView.setImageBitmap(backgroundBitmap);

          }
        };
        blurTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imageBitmaps.get(0));
      }
    }
  }

  /**
   * Does nothing, so the header stays as loadHeaderImage left it.
   */
  @Override
  public void onFailed(ImageView imageView) {

  }

  @Override
  public View createView() {
    boolean orientationPortrait = context2.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    // For example, a 1920-pixel landscape display gives an imageWidth of 960.
    imageWidth = orientationPortrait ? DeviceUtil.getScreenWidth() : (int) (DeviceUtil.getDisplayMetrics().widthPixels * 0.5f);

    imageUrl = eventHandler != null ? eventHandler.getImageUrl(imageWidth) : null;

    // The choice of layout decides whether bindHeader loads an image and how populateItems sizes
    // the rows.
    layoutId = imageUrl != null ? R.layout.event_detail : R.layout.event_detail_no_image;
    rootView = ViewUtils.inflate(layoutId, null, context2);

    initializeMapView();

    return rootView;
  }

  @Override
  public void createMapView(MapViewOptions options) {
    // Set before the superclass builds the map, so the options take effect.
    options.zoomControlsEnabled = false;

    super.createMapView(options);
    // The map is disabled, so it does not respond to gestures; instead a full-size child view
    // catches taps and sends them to onClick as mapClickView.
    mapView.setEnabled(false);
    mapView.setHeightRatio(0.3f);
    mapView.setCornerRadius(context2.getResources().getDimensionPixelSize(R.dimen.event_detail_map_item_corner_radius));

    View clickView = new View(context2);
    clickView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
    clickView.setId(R.id.mapClickView);
    clickView.setClickable(true);
    clickView.setOnClickListener(this);

    mapView.addView(clickView);
  }

  @Override
  public void onClick(View v) {
    if (eventHandler == null) {
      return;
    }

    // Taps are told apart by view id, so every clickable view must carry one of these ids.
    switch (v.getId()) {
    case R.id.mapClickView:
      // open the navigation app
      Intent directionsIntent = new Intent(Intent.ACTION_VIEW, eventHandler.location.getGoogleMapsUri());
      context2.startActivity(directionsIntent);
      break;

    case R.id.detailItem:
      // navigate to item
      NavigationItem item = (NavigationItem) v.getTag();
      NavigationHandler handler = item != null ? item.getNavigationHandler() : null;
      if (handler != null) {
        handler.navigate(context2);
      }
      break;

    case R.id.calendar:
      // Returns early when there is no event, or when the first event has no calendar start date,
      // so the insert intent below always has a begin time.
      if (eventHandler == null || eventHandler.events == null || eventHandler.events.size() == 0) {
        return;
      }
      EventItem event = eventHandler.events.get(0);
      if (event.getCalendarStartDate() == null) {
        return;
      }

      Date endDate = event.getCalendarEndDate(), startDate = event.getCalendarStartDate();

      String description = eventHandler.location != null ? eventHandler.location.getFormattedDescription() : null;
      Intent intent = new Intent(Intent.ACTION_INSERT);
      intent.setData(Events.CONTENT_URI);
      intent.putExtra(Events.ALL_DAY, event.allDay);
      intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startDate.getTime());
      // For all-day events the event's time zone is sent as both the start and end zone.
      if (event.allDay) {
        intent.putExtra(Events.EVENT_TIMEZONE, event.timeZone);
        intent.putExtra(Events.EVENT_END_TIMEZONE, event.timeZone);

      }
      // The end time, title, description and location are each added only when present, leaving
      // any that are missing for the user to fill in.
      if (endDate != null) {
        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endDate.getTime());
      }
      if (StringUtils.isNotEmpty(eventHandler.title)) {
        intent.putExtra(Events.TITLE, eventHandler.title);
      }
      if (eventHandler.getCalendarEventDescription() != null) {
        intent.putExtra(Events.DESCRIPTION, eventHandler.getCalendarEventDescription());
      }
      if (eventHandler.location != null && description != null) {
        intent.putExtra(Events.EVENT_LOCATION, description);
      }
      context2.startActivity(intent);

    default:
      break;
    }
  }
}
