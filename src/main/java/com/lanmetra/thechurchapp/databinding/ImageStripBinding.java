/*
 * Base holder for a strip of four image views, which the constructor assigns once for a concrete
 * binding to extend.
 */
package com.lanmetra.thechurchapp.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

public abstract class ImageStripBinding extends ViewDataBinding {

    public final ImageView firstImage;
    public final ImageView fourthImage;
    public final ImageView secondImage;
    public final ImageView thirdImage;

    /**
     * Subclasses must pass the images in first-to-fourth order, which differs from the field
     * declaration order.
     */
    protected ImageStripBinding(Object _bindingComponent, View _root, int _localFieldCount,
        ImageView firstImage, ImageView secondImage, ImageView thirdImage, ImageView fourthImage) {
        super(_bindingComponent, _root, _localFieldCount);
        this.firstImage = firstImage;
        this.secondImage = secondImage;
        this.thirdImage = thirdImage;
        this.fourthImage = fourthImage;
    }
}
