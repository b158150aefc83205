/*
 * Base holder for the icon header binding: it keeps the header views passed to its constructor and
 * the variables the subclass binds, which are two HeaderItems and two colour ints. The subclass
 * maps the views, stores the variables through its setters and pushes them onto the views.
 */
package com.lanmetra.thechurchapp.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.lanmetra.thechurchapp.dataObjects.HeaderItem;

public abstract class AppMenuIconHeaderBinding extends ViewDataBinding {
    @NonNull
    public final View backgroundCircle;
    @NonNull
    public final RelativeLayout headerLayout;
    @NonNull
    public final ImageView headerIcon;
    @NonNull
    public final ImageView headerIconDefault;
    /**
     * Nullable, unlike the other views; AppMenuIconHeaderWithSettingsBindingImpl passes a real
     * button here and clears its tag.
     */
    @Nullable
    public final ImageButton settingsButton;
    @NonNull
    public final TextView subtitleView;
    @NonNull
    public final TextView titleView;
    /**
     * Written by the subclass setters and copied to locals at the start of its executeBindings, so
     * views always get the latest stored value.
     */
    protected HeaderItem mItem;
    protected HeaderItem mSecondaryItem;
    protected int mBlockColor;
    protected int mAccentColor;

    protected AppMenuIconHeaderBinding(Object _bindingComponent, View _root, int _localFieldCount
        , View backgroundCircle
        , RelativeLayout headerLayout
        , ImageView headerIcon
        , ImageView headerIconDefault
        , ImageButton settingsButton
        , TextView subtitleView
        , TextView titleView
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.backgroundCircle = backgroundCircle;
        this.headerLayout = headerLayout;
        this.headerIcon = headerIcon;
        this.headerIconDefault = headerIconDefault;
        this.settingsButton = settingsButton;
        this.subtitleView = subtitleView;
        this.titleView = titleView;
    }
}
