/*
 * Drives a BottomNavigationView and a ViewPager2 from the tab handler list in MainActivity. The
 * constructor finds both views, makes this the bar's listener and the pager's adapter, and turns
 * off swiping, so tabs change through the bar or setHandlers. Before each new list it resizes the
 * bar menu to one item per handler, at most five, and fills in titles and icons, loading remote
 * icons with Glide into MenuIconTarget. activateTab moves the pager, updates the activity's title
 * and title visibility, then runs the base activation.
 */
package com.lanmetra.thechurchapp;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.RequestBuilder;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lanmetra.thechurchapp.dataObjects.ImageSet;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.handlers.common.NavigationItem;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.ApplicationInstance;
import com.lanmetra.util.glide.AppRequestManager;
import com.lanmetra.util.glide.GlideImageLoader;
import com.lanmetra.util.glide.GlideProvider;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;

public final class MainTabAdapter extends FragmentTabAdapter implements BottomNavigationView.OnNavigationItemSelectedListener {

    /**
     * Weak, so the adapter does not keep the activity reachable; each use checks it for null.
     */
    private WeakReference<MainActivity> activityRef;
    private final ViewPager2 viewPager;
    private final BottomNavigationView bottomTabBar;
    /**
     * Pixel size read once at class load through the app context; used as both width and height to
     * pick an icon URL.
     */
    private static final int tabIconSize;

    static {
        Context context = TheChurchApp.getAppContext();
        tabIconSize = (int)context.getResources().getDimension(R.dimen.bottom_tab_icon_size);
    }

    public final BottomNavigationView getBottomTabBar() {
        return this.bottomTabBar;
    }

    @Override
    public void activateTab(int index) {
        if (this.viewPager != null) {
            // false switches to the page without a scroll animation.
            this.viewPager.setCurrentItem(index, false);
        }

        // The activity title follows the tab name only when the bottom bar is shown; a null name
        // becomes an empty string.
        if (ApplicationInstance.getCurrentInstance().displayOptions.showBottomBar) {
            MainActivity activity = this.activityRef.get();
            if (activity != null) {
                List<NavigationItem> handlers = this.getHandlers();
                NavigationItem handler = handlers != null ? handlers.get(index) : null;
                String tabName = handler != null ? handler.getName() : null;
                if (tabName == null) {
                    tabName = "";
                }
                activity.setNavigationTitle(tabName);
            }
        }

        List<NavigationItem> handlers = this.getHandlers();
        NavigationItem item = handlers != null ? handlers.get(index) : null;
        NavigationHandler handler = item != null ? item.getNavigationHandler() : null;
        if (handler != null) {
            MainActivity mainActivity = this.activityRef.get();
            if (mainActivity != null) {
                // The title is shown only if the tab's handler supports the actionbar_title
                // action.
                mainActivity.setTitleVisible(handler.supportsActionItem(R.id.actionbar_title));
            }
        }

        // The base call runs last, so the pager and titles are set before data loads and the
        // fragment gets onTabActive(true).
        super.activateTab(index);
    }

    private Drawable getTabIconDrawable(String iconName) {
        MainActivity activity = this.activityRef.get();
        if (activity == null) {
            return null;
        } else {
            // Example: iconName "home" looks up drawable "icon_tabbar_home" in the app package;
            // getIdentifier returns 0 if absent, so the blank icon is used, and a null name goes
            // straight to blank.
            String iconKey = "icon_tabbar_" + iconName;
            Resources resources = activity.getResources();
            String packageName = activity.getPackageName();

            int resId = R.drawable.icon_tabbar_blank;
            int iconId = iconName != null ? resources.getIdentifier(iconKey, "drawable", packageName) : resId;
            resId = iconId != 0 ? iconId : resId;
            return androidx.appcompat.content.res.AppCompatResources.getDrawable(activity, resId);
        }
    }

    @Override
    public void onBeforeDataSet() {
        super.onBeforeDataSet();
        // Menu work runs only when there are handlers and the bottom bar is enabled.
        if (this.getHandlers() != null && ApplicationInstance.getCurrentInstance().displayOptions.showBottomBar) {
            this.resizeMenu();
            this.updateMenuItems();
        }
    }

    private void resizeMenu() {
        if (this.viewPager != null && this.bottomTabBar != null && this.getHandlers() != null) {
            Menu menu = this.bottomTabBar.getMenu();
            // diff is menu items minus handlers: positive removes items from the end, negative
            // adds blank ones.
            int diff = menu.size();
            List<NavigationItem> list = this.getHandlers();
            diff -= list != null ? list.size() : menu.size();
            int index;
            if (diff > 0) {
                index = menu.size() - 1;
                // Example: 5 items and 3 handlers give diff 2, index 4 and lastIndex 3, so ids 4
                // and then 3 are removed. removeItem takes an item id, and items added below use
                // their position as id.
                int lastIndex = index - diff + 1;
                if (index >= lastIndex) {
                    do {
                        menu.removeItem(index);
                    } while (index-- != lastIndex);
                }
            } else if (diff < 0) {
                index = menu.size();

                // Example: 2 items and 4 handlers give diff -2 and size 4, adding ids 2 and 3;
                // adding stops at 5 whatever the handler count. The id becomes the tab position
                // onNavigationItemSelected passes on.
                for (int size = diff * -1 + index; index < size && index < 5; ++index) {
                    menu.add(0, index, index, "").setIcon(R.drawable.icon_tabbar_blank);
                }
            }
        }
    }

    private void updateMenuItems() {
        if (this.viewPager != null && this.bottomTabBar != null && this.getHandlers() != null) {
            List<NavigationItem> list = this.getHandlers();
            if (list == null) {
                return;
            }

            int position = 0;
            Iterator<NavigationItem> iterator = list.iterator();

            while (true) {
                if (iterator.hasNext()) {
                    NavigationItem item = iterator.next();
                    // Only the first five handlers get menu items, matching getItemCount; the loop
                    // breaks when the handlers run out or position reaches 5.
                    if (position < 5) {
                        Menu menu = this.bottomTabBar.getMenu();
                        MenuItem menuItem = menu.getItem(position);
                        androidx.core.view.MenuItemCompat.setContentDescription(menuItem, item.getName());
                        menuItem.setTitle(item.getName());
                        ImageSet imgSet = item.images;
                        // Asks the image set for the URL best suited to a square icon of
                        // tabIconSize pixels.
                        String iconUrl = imgSet != null ? imgSet.getOptimalUrlString(tabIconSize, tabIconSize, null) : null;
                        MainActivity activity = this.activityRef.get();
                        if (iconUrl != null && activity != null) {
                            GlideImageLoader.Companion imageLoader = GlideImageLoader.companion;
                            AppRequestManager requestManager = GlideProvider.withFragmentActivity(activity);
                            // The blank icon shows while loading; MenuIconTarget then sets the
                            // loaded drawable on this menu item.
                            RequestBuilder request = imageLoader.load(iconUrl, requestManager)
                                    .placeholder(R.drawable.icon_tabbar_blank);
                            MenuIconTarget trg = new MenuIconTarget(menuItem);
                            request.into(trg);
                        } else {
                            // Without a URL or activity, the icon comes from a local drawable
                            // named after item.icon.
                            menuItem.setIcon(this.getTabIconDrawable(item.icon));
                        }

                        ++position;
                        continue;
                    }
                }
                break;
            }

        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        if (this.getHandlers() == null) {
            return false;
        }

        // Menu item ids equal positions, so the id is used as the tab index.
        this.onTabSelected(menuItem.getItemId());

        return true;
    }

    public MainTabAdapter(MainActivity hostActivity, View contentView) {
        super(hostActivity);
        this.bottomTabBar = (BottomNavigationView) contentView.findViewById(R.id.bottom_tabbar);
        this.viewPager = (ViewPager2) contentView.findViewById(R.id.viewPager);
        this.activityRef = new WeakReference<>(hostActivity);
        if (this.bottomTabBar != null) {
            this.bottomTabBar.setOnNavigationItemSelectedListener(this);
        }

        if (this.viewPager != null) {
            // -1 is ViewPager2's default offscreen limit value.
            this.viewPager.setOffscreenPageLimit(-1);
        }

        if (this.viewPager != null) {
            // The pager is given this adapter only after the bar listener is set.
            this.viewPager.setAdapter(this);
        }

        if (this.viewPager != null) {
            // Swiping is off, so pages change only through the bottom bar or code.
            this.viewPager.setUserInputEnabled(false);
        }

    }
}
