package com.lanmetra.thechurchapp;

import android.graphics.drawable.Drawable;
import android.view.MenuItem;

import com.bumptech.glide.request.transition.Transition;
import com.lanmetra.thechurchapp.ligonier.R;

public final class MenuIconTarget extends com.bumptech.glide.q.l.c_2<Drawable> {
    final MenuItem menuItem;

    @Override
    public void c(Drawable resource, Transition<? super Drawable> transition) {
        MenuItem item = this.menuItem;
        item.setIcon(resource);
    }

    @Override
    public void i(Drawable placeholder) {
        this.menuItem.setIcon(R.drawable.icon_tabbar_blank);
    }

    MenuIconTarget(MenuItem menuItem) {
        super();
        this.menuItem = menuItem;
    }
}
