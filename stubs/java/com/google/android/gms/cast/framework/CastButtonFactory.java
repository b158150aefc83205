// Stand-in for the Google Cast framework's CastButtonFactory (cast-framework is not served): points the menu's media
// route button at cast receivers of the app's receiver application. With no receiver ever found, the button offers
// no route.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.view.MenuItemCompat;
import androidx.mediarouter.app.MediaRouteActionProvider;
import androidx.mediarouter.media.MediaRouteSelector;

public final class CastButtonFactory {

    private static final String CATEGORY_CAST = "com.google.android.gms.cast.CATEGORY_CAST";

    private CastButtonFactory() {
    }

    public static MenuItem setUpMediaRouteButton(Context context, Menu menu, int menuResourceId) {
        MenuItem item = menu.findItem(menuResourceId);
        if (item == null) {
            throw new IllegalArgumentException("menu doesn't contain a menu item whose ID is " + menuResourceId + ".");
        }
        if (MenuItemCompat.getActionProvider(item) instanceof MediaRouteActionProvider) {
            CastOptions options = CastContext.getSharedInstance(context).getCastOptions();
            String appId = options != null ? options.getReceiverApplicationId() : null;
            MediaRouteSelector selector = new MediaRouteSelector.Builder()
                    .addControlCategory(appId != null ? CATEGORY_CAST + "/" + appId : CATEGORY_CAST)
                    .build();
            ((MediaRouteActionProvider) MenuItemCompat.getActionProvider(item)).setRouteSelector(selector);
        }
        return item;
    }
}
