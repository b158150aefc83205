/*
 * Maps Android layout resource ids to the data binding classes for this app's bound layouts. A
 * static SparseIntArray turns each resource id into a small local constant from 1 to 11.
 * getDataBinder switches on that constant, then compares the root view's tag, which names the
 * layout's resource folder, to pick the binding class. SparseIntArray returns 0 for an unknown
 * key, so ids of other layouts get null here and the framework can try the mapper that
 * collectDependencies returns.
 */
package com.lanmetra.thechurchapp;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.lanmetra.thechurchapp.databinding.AlbumTextBinding;
import com.lanmetra.thechurchapp.databinding.AlbumTitleBinding;
import com.lanmetra.thechurchapp.databinding.AppMenuIconHeaderBindingImpl;
import com.lanmetra.thechurchapp.databinding.AppMenuIconHeaderWithSettingsBindingImpl;
import com.lanmetra.thechurchapp.databinding.ConnectionBarBindingImpl;
import com.lanmetra.thechurchapp.databinding.HeaderItemBinding;
import com.lanmetra.thechurchapp.databinding.ImageStripBindingImpl;
import com.lanmetra.thechurchapp.databinding.LaunchScreenBinding;
import com.lanmetra.thechurchapp.databinding.MediaControlsBindingImpl;
import com.lanmetra.thechurchapp.databinding.MediaPlayerBinding;
import com.lanmetra.thechurchapp.databinding.PlaybackControlsBinding;
import com.lanmetra.thechurchapp.databinding.PlaybackControlsLegacyBinding;
import com.lanmetra.thechurchapp.databinding.VideoPlayerBinding2;
import com.lanmetra.thechurchapp.databinding.ViewPairBindingImpl;

import java.util.ArrayList;
import java.util.List;

public class AppDataBinderMapper extends DataBinderMapper {
  /**
   * Local constants start at 1 so that 0, SparseIntArray's default for a missing key, can mean
   * "not one of these layouts" in the `> 0` checks below.
   */
  private static final int LAYOUT_APPMENUICONHEADER = 1;

  private static final int LAYOUT_APPMENUICONHEADERWITHSETTINGS = 2;

  private static final int LAYOUT_CONNECTIONBAR = 3;

  private static final int LAYOUT_MEDIAALBUMVIEW = 4;

  private static final int LAYOUT_MEDIABACKGROUNDVIEW = 5;

  private static final int LAYOUT_MEDIABOTTOMCONTROLS = 6;

  private static final int LAYOUT_MEDIAINFOVIEW = 7;

  private static final int LAYOUT_MEDIALAYOUT = 8;

  private static final int LAYOUT_MEDIAVIDEOFRAME = 9;

  private static final int LAYOUT_SETTINGSICONHEADER = 10;

  private static final int LAYOUT_SPLASH = 11;

  /**
   * Initial capacity 11 matches the eleven entries put in the static block.
   */
  private static final SparseIntArray layoutIdLookup = new SparseIntArray(11);

  static {
    // Keys are resource ids from R.layout, which are not known until build time; values are the
    // fixed local constants the switches use.
    layoutIdLookup.put(com.lanmetra.thechurchapp.ligonier.R.layout.app_menu_icon_header, LAYOUT_APPMENUICONHEADER);
    layoutIdLookup.put(com.lanmetra.thechurchapp.ligonier.R.layout.app_menu_icon_header_with_settings, LAYOUT_APPMENUICONHEADERWITHSETTINGS);
    layoutIdLookup.put(com.lanmetra.thechurchapp.ligonier.R.layout.connection_bar, LAYOUT_CONNECTIONBAR);
    layoutIdLookup.put(com.lanmetra.thechurchapp.ligonier.R.layout.media_album_view, LAYOUT_MEDIAALBUMVIEW);
    layoutIdLookup.put(com.lanmetra.thechurchapp.ligonier.R.layout.media_background_view, LAYOUT_MEDIABACKGROUNDVIEW);
    layoutIdLookup.put(com.lanmetra.thechurchapp.ligonier.R.layout.media_bottom_controls, LAYOUT_MEDIABOTTOMCONTROLS);
    layoutIdLookup.put(com.lanmetra.thechurchapp.ligonier.R.layout.media_info_view, LAYOUT_MEDIAINFOVIEW);
    layoutIdLookup.put(com.lanmetra.thechurchapp.ligonier.R.layout.media_layout, LAYOUT_MEDIALAYOUT);
    layoutIdLookup.put(com.lanmetra.thechurchapp.ligonier.R.layout.media_video_frame, LAYOUT_MEDIAVIDEOFRAME);
    layoutIdLookup.put(com.lanmetra.thechurchapp.ligonier.R.layout.settings_icon_header, LAYOUT_SETTINGSICONHEADER);
    layoutIdLookup.put(com.lanmetra.thechurchapp.ligonier.R.layout.splash, LAYOUT_SPLASH);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Holds one mapper, for the base adapters library, so the framework can also resolve bindings
    // defined there.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // Example: a layout id not in the table gives 0, the if is skipped and the method returns
    // null.
    int localizedLayoutId = layoutIdLookup.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // Every bound root carries a string tag naming its layout and folder; a missing tag means
      // the view was not inflated from a bound layout, so this throws instead of guessing.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_APPMENUICONHEADER: {
          if("layout/app_menu_icon_header_0".equals(tag)) {
            return new AppMenuIconHeaderBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for app_menu_icon_header is invalid. Received: " + tag);
        }
        case  LAYOUT_APPMENUICONHEADERWITHSETTINGS: {
          if("layout/app_menu_icon_header_with_settings_0".equals(tag)) {
            return new AppMenuIconHeaderWithSettingsBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for app_menu_icon_header_with_settings is invalid. Received: " + tag);
        }
        case  LAYOUT_CONNECTIONBAR: {
          if("layout/connection_bar_0".equals(tag)) {
            return new ConnectionBarBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for connection_bar is invalid. Received: " + tag);
        }
        case  LAYOUT_MEDIAALBUMVIEW: {
          if("layout/media_album_view_0".equals(tag)) {
            // This binding's constructor takes a View array, so the single root is wrapped in a
            // one-element array; the array overload below calls it directly.
            return new ImageStripBindingImpl(bindingComponent, new View[]{view});
          }
          throw new IllegalArgumentException("The tag for media_album_view is invalid. Received: " + tag);
        }
        case  LAYOUT_MEDIABACKGROUNDVIEW: {
          if("layout/media_background_view_0".equals(tag)) {
            return new ViewPairBindingImpl(bindingComponent, new View[]{view});
          }
          throw new IllegalArgumentException("The tag for media_background_view is invalid. Received: " + tag);
        }
        case  LAYOUT_MEDIABOTTOMCONTROLS: {
          // One layout name has three binding classes, chosen by the folder in the tag: default,
          // landscape, or smallest width 720dp. Any other tag throws.
          if("layout/media_bottom_controls_0".equals(tag)) {
            return new MediaControlsBindingImpl(bindingComponent, view);
          }
          if("layout-land/media_bottom_controls_0".equals(tag)) {
            return new PlaybackControlsBinding(bindingComponent, view);
          }
          if("layout-sw720dp/media_bottom_controls_0".equals(tag)) {
            return new PlaybackControlsLegacyBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for media_bottom_controls is invalid. Received: " + tag);
        }
        case  LAYOUT_MEDIAINFOVIEW: {
          // Default and landscape variants of this layout use different binding classes; the tag
          // decides which one is built.
          if("layout/media_info_view_0".equals(tag)) {
            return new AlbumTitleBinding(bindingComponent, view);
          }
          if("layout-land/media_info_view_0".equals(tag)) {
            return new AlbumTextBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for media_info_view is invalid. Received: " + tag);
        }
        case  LAYOUT_MEDIALAYOUT: {
          if("layout/media_layout_0".equals(tag)) {
            return new MediaPlayerBinding(bindingComponent, new View[]{view});
          }
          throw new IllegalArgumentException("The tag for media_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_MEDIAVIDEOFRAME: {
          if("layout/media_video_frame_0".equals(tag)) {
            return new VideoPlayerBinding2(bindingComponent, new View[]{view});
          }
          throw new IllegalArgumentException("The tag for media_video_frame is invalid. Received: " + tag);
        }
        case  LAYOUT_SETTINGSICONHEADER: {
          if("layout/settings_icon_header_0".equals(tag)) {
            return new HeaderItemBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for settings_icon_header is invalid. Received: " + tag);
        }
        case  LAYOUT_SPLASH: {
          if("layout/splash_0".equals(tag)) {
            return new LaunchScreenBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for splash is invalid. Received: " + tag);
        }
      }
    }
    // Each case above returns or throws, so null is reached only when the lookup gave 0.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    // A null or empty array returns null before the lookup, which also keeps views[0] below in
    // range.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIdLookup.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked; it decides the binding for the whole array.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Only four layouts have array cases; the other seven known ids fall out of the switch and
      // return null.
      switch(localizedLayoutId) {
        case  LAYOUT_MEDIAALBUMVIEW: {
          if("layout/media_album_view_0".equals(tag)) {
            return new ImageStripBindingImpl(bindingComponent, views);
          }
          throw new IllegalArgumentException("The tag for media_album_view is invalid. Received: " + tag);
        }
        case  LAYOUT_MEDIABACKGROUNDVIEW: {
          if("layout/media_background_view_0".equals(tag)) {
            return new ViewPairBindingImpl(bindingComponent, views);
          }
          throw new IllegalArgumentException("The tag for media_background_view is invalid. Received: " + tag);
        }
        case  LAYOUT_MEDIALAYOUT: {
          if("layout/media_layout_0".equals(tag)) {
            return new MediaPlayerBinding(bindingComponent, views);
          }
          throw new IllegalArgumentException("The tag for media_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_MEDIAVIDEOFRAME: {
          if("layout/media_video_frame_0".equals(tag)) {
            return new VideoPlayerBinding2(bindingComponent, views);
          }
          throw new IllegalArgumentException("The tag for media_video_frame is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }
}
