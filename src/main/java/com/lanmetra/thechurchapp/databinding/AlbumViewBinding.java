/*
 * Abstract base shared by the album bindings. It holds the views they map and the padding value
 * their setters store and their executeBindings reads.
 */
package com.lanmetra.thechurchapp.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.lanmetra.thechurchapp.media.MediaAlbumView;

public abstract class AlbumViewBinding extends ViewDataBinding {

    /**
     * Written by a subclass's setPaddingValue and read when the subclass applies margins.
     */
    protected int mPaddingValue;
    public final MediaAlbumView albumView;
    public final Button playButton;
    /**
     * May be null: AlbumTitleBinding passes null for this view.
     */
    public final LinearLayout textContainer;
    public final TextView title;

    protected AlbumViewBinding(Object _bindingComponent, View _root, int _localFieldCount
        , MediaAlbumView albumView
        , Button playButton
        , LinearLayout textContainer
        , TextView title
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.albumView = albumView;
        this.playButton = playButton;
        this.textContainer = textContainer;
        this.title = title;
    }

}
