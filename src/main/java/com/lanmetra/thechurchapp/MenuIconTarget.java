/*
 * Glide target that sets a loaded drawable as a bottom-bar menu item's icon and puts back the
 * blank tab icon when the load is cleared.
 */
package com.lanmetra.thechurchapp;

import android.graphics.drawable.Drawable;
import android.view.MenuItem;

import com.bumptech.glide.request.transition.Transition;
import com.lanmetra.thechurchapp.ligonier.R;

public final class MenuIconTarget extends com.bumptech.glide.request.target.CustomTarget<Drawable> {
    final MenuItem menuItem;

    @Override
    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
        MenuItem item = this.menuItem;
        item.setIcon(resource);
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        // Clearing returns the item to the same blank icon used as the load placeholder.
        this.menuItem.setIcon(R.drawable.icon_tabbar_blank);
    }

    MenuIconTarget(MenuItem menuItem) {
        super();
        this.menuItem = menuItem;
    }
}
