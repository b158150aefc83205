/*
 * Holds the data for one event detail page and supplies it to the fragment and map controller that
 * display it. The list of event items and the location carry @Expose, the Gson annotation for
 * serialized fields. From that data it builds the date line, the calendar description and the
 * header image URL. It also creates the fragment that shows the page and picks the map activity
 * class that fits the current location provider. clearData resets the event fields and puts in a
 * new empty Location, as the constructor does.
 */
package com.lanmetra.thechurchapp.handlers.eventDetail;

import com.google.gson.annotations.Expose;
import com.lanmetra.thechurchapp.api.FeedParser;
import com.lanmetra.thechurchapp.dataObjects.EventItem;
import com.lanmetra.thechurchapp.dataObjects.ImageSet;
import com.lanmetra.thechurchapp.handlers.common.HandlerFragment;
import com.lanmetra.thechurchapp.handlers.common.HandlerType;
import com.lanmetra.thechurchapp.handlers.detail.DetailHandler;
import com.lanmetra.thechurchapp.handlers.location.Location;
import com.lanmetra.util.ImageUrlStore;
import com.lanmetra.util.LocationUtil;
import com.lanmetra.util.StringUtils;

import java.net.URL;
import java.util.List;

/**
 * Handler that displays event detail.
 * 
 */
public class EventDetailHandler extends DetailHandler {

  // **********************************************************
  // Fields
  // **********************************************************
  public ImageUrlStore imageResourceSet = null;

  /**
   * Cached by getCalendarEventDescription; it stays null, and is worked out again on every call,
   * while both subtitle and description are empty.
   */
  private String calendarEventDescription;

  @Expose
  public List<EventItem> events;

  @Expose
  public Location location;
  
  // **********************************************************
  // Constructors
  // **********************************************************
  public EventDetailHandler() {
    super();
    type = HandlerType.EventDetail;
    
    // Starts with an empty Location so that callers reading location right after construction get
    // an object rather than null.
    location = new Location();
  }

  @Override
  public void clearData() {
    super.clearData();

    imageResourceSet = null;

    events = null;
    
    // A fresh Location replaces the old one, rather than null, matching the constructor.
    location = new Location();
  }

  // **********************************************************
  // Public accessors/modifiers
  // **********************************************************
  public String getCalendarEventDescription() {
    // Built once from the subtitle and description and then reused, so a later change to either
    // field has no effect until this cache is cleared.
    if (calendarEventDescription == null) {
      Boolean subtitleLength = StringUtils.isNotEmpty(subtitle), descLength = StringUtils.isNotEmpty(description);

      if (subtitleLength && descLength) {
        // For example, subtitle "Youth Night" and description "Games" give "Youth Night", the
        // platform line separator, then "Games".
        calendarEventDescription = String.format("%s%n%s", subtitle, description);
      } else if (subtitleLength) {
        calendarEventDescription = subtitle;
      } else if (descLength) {
        calendarEventDescription = description;
      }
    }

    return calendarEventDescription;
  }

  public String getDateDescription() {
    // Only the first event item supplies the date text; a null or empty list gives null, and the
    // controller then skips the date row.
    return (events != null && events.size() > 0) ? events.get(0).getDateDescription() : null;
  }

  @Override
  public HandlerFragment getFragment() {
    if (fragment == null) {
      fragment = new EventDetailFragment(this);
    }

    return fragment;
  }

  public URL getImageUrl(int expectedWidth) {
    URL url = null;

    // An explicit image set takes priority and ignores expectedWidth; only the images fallback
    // uses the width to choose a URL. The result is null when neither source is set.
    if (imageResourceSet != null) {
      url = imageResourceSet.getUrl(ImageUrlStore.ImageType.IMAGE);
    } else if (images != null) {
      url = images.getOptimalUrl(expectedWidth, 0, null);
    }

    return url;
  }

  @Override
  public FeedParser getParser() {
    EventDetailParser parser = new EventDetailParser();
    return parser;
  }

  @Override
  public Class<?> getTargetActivityClass() {
    Class<?> activityClass = null;

    // With the Amazon provider, AmazonEventMapActivity is used; any other provider uses the
    // superclass's choice.
    switch (LocationUtil.getCurrentProvider()) {
    case AMAZON:
      activityClass = AmazonEventMapActivity.class;
      break;

    default:
      activityClass = super.getTargetActivityClass();
      break;
    }

    return activityClass;
  }
  
  public String printDuration() {
    return "finish";
  }

  @Override
  public void resetFragment() {
    fragment = null;
  }

}
