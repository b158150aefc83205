/*
 * A share action provider that always presents its targets as a submenu instead of an action view.
 * setup finds or inflates the share menu item. setupMenuItem takes the provider from that item,
 * points it at the data's share intent and a history file, and installs an optional listener that
 * onPrepareSubMenu calls before the targets are filled in.
 */
package com.lanmetra.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.view.MenuItemCompat;

import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.SharingData;

public class TCAShareActionProvider extends ShareActionProvider {

    private static final int ID_MENU_ITEM_SHARE = R.id.menuitem_share;
    private static final int LAYOUT = R.menu.tca_share_action_provider;
    private SubMenuPreparedListener onPreparedSubMenuListener = null;


    public TCAShareActionProvider(Context context) {
        super(context);
    }


    public static void setup(@NonNull Context context, Menu menu, SharingData data, SubMenuPreparedListener onPreparedSubMenuListener) {
        // Does nothing unless there is a menu, data with content, and an AppCompatActivity to
        // inflate with.
        if (menu != null && data != null && data.hasContent() && context instanceof AppCompatActivity) {
            MenuItem item = menu.findItem(ID_MENU_ITEM_SHARE);
            // Inflating only when the item is missing keeps repeated calls from adding a second
            // share item.
            if (item == null) {
                ((AppCompatActivity) context).getMenuInflater().inflate(LAYOUT, menu);
                item = menu.findItem(ID_MENU_ITEM_SHARE);
            }
            setupMenuItem(context, item, data, onPreparedSubMenuListener);
        }
    }


    public static void setupMenuItem(@NonNull Context context, MenuItem menuItem, SharingData data, SubMenuPreparedListener onPreparedSubMenuListener) {
        // The cast requires the item's action provider, as declared in the menu resource, to be
        // this class.
        TCAShareActionProvider actionProvider = (TCAShareActionProvider) MenuItemCompat.getActionProvider(menuItem);
        // Any item id other than the default share item gets its own history file, so id 42 gives
        // share_history_42.xml and its target ranking is kept apart.
        actionProvider.setShareHistoryFileName((menuItem.getItemId() != ID_MENU_ITEM_SHARE) ? String.format("share_history_%d.xml", menuItem.getItemId()) : "share_history.xml");
        actionProvider.setShareIntent(data.toIntent());
        actionProvider.setOnPreparedSubMenuListener(onPreparedSubMenuListener);
        // With the action view cleared and onCreateActionView returning null, the item shows as a
        // plain entry that opens the submenu.
        MenuItemCompat.setActionView(menuItem, null);
        MenuItemCompat.setActionProvider(menuItem, actionProvider);
    }


    @Override
    public boolean hasSubMenu() {
        return true;
    }


    @Override
    public View onCreateActionView() {
        return null;
    }


    @SuppressLint("RestrictedApi")
    @Override
    public void onPrepareSubMenu(SubMenu subMenu) {

        if (onPreparedSubMenuListener != null) {
            onPreparedSubMenuListener.onSubMenuPrepared();
        }

        super.onPrepareSubMenu(subMenu);
        // Replace the text on the submenu if applicable
        for (int i = 0; i < subMenu.size(); i++) {
            MenuItem subMenuItem = subMenu.getItem(i);
            if (subMenuItem.hasSubMenu()) {
                subMenuItem.setTitle("See All");
            }
        }
    }

    public void setOnPreparedSubMenuListener(@Nullable SubMenuPreparedListener onPreparedSubMenuListener) {
        this.onPreparedSubMenuListener = onPreparedSubMenuListener;
    }

    public interface SubMenuPreparedListener {
        public void onSubMenuPrepared();
    }
}
