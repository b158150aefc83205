/*
 * Holds five launch-screen views as final public fields, assigned once in the constructor from the
 * subclass's arguments. The binding component, root and observable slot count are passed up to
 * ViewDataBinding.
 */
package com.lanmetra.thechurchapp.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.lanmetra.widgets.BetterImageView;

public abstract class LaunchScreenBindingBase extends ViewDataBinding {
    @NonNull
    public final BetterImageView background;
    @NonNull
    public final BetterImageView footer;
    @NonNull
    public final ConstraintLayout container;
    @NonNull
    public final BetterImageView logo;
    @NonNull
    public final BetterImageView launchIcon;

    /**
     * Four parameters share the BetterImageView type, so swapping arguments in the caller would
     * still compile and silently bind the wrong view to a field.
     */
    protected LaunchScreenBindingBase(Object _bindingComponent, View _root, int _localFieldCount
        , BetterImageView background
        , BetterImageView footer
        , ConstraintLayout container
        , BetterImageView logo
        , BetterImageView launchIcon
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.background = background;
        this.footer = footer;
        this.container = container;
        this.logo = logo;
        this.launchIcon = launchIcon;
    }
}
