/*
 * Holds the header layout's five views as final public fields, plus the bound HeaderItem in mItem.
 * The constructor assigns the views once from arguments the subclass supplies; mItem is written by
 * the subclass's setItem and read when the views are rebound.
 */
package com.lanmetra.thechurchapp.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.lanmetra.thechurchapp.dataObjects.HeaderItem;

public abstract class HeaderItemBindingBase extends ViewDataBinding {
    @NonNull
    public final View backgroundCircle;
    @NonNull
    public final LinearLayout headerLayout;
    @NonNull
    public final ImageView headerIcon;
    @NonNull
    public final TextView subtitleView;
    @NonNull
    public final TextView titleView;
    @Bindable
    protected HeaderItem mItem;

    /**
     * _localFieldCount goes to ViewDataBinding and fixes how many observable slots the subclass
     * may register. The view arguments are positional, so their order must match what the subclass
     * passes.
     */
    protected HeaderItemBindingBase(Object _bindingComponent, View _root, int _localFieldCount
        , View backgroundCircle
        , LinearLayout headerLayout
        , ImageView headerIcon
        , TextView subtitleView
        , TextView titleView
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.backgroundCircle = backgroundCircle;
        this.headerLayout = headerLayout;
        this.headerIcon = headerIcon;
        this.subtitleView = subtitleView;
        this.titleView = titleView;
    }
}
