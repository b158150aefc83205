/*
 * Base holder for an icon image and two plain views, which the constructor stores once for a
 * concrete binding to supply from its inflated layout.
 */
package com.lanmetra.thechurchapp.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

public abstract class ViewPairBinding extends ViewDataBinding {

    public final ImageView iconImage;
    public final View leftView;
    public final View rightView;

    protected ViewPairBinding(Object _bindingComponent, View _root, int _localFieldCount,
        ImageView iconImage, View leftView, View rightView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.iconImage = iconImage;
        this.leftView = leftView;
        this.rightView = rightView;
    }
}
