package com.lanmetra.thechurchapp.databinding;

import android.view.View;

/**
 * Binding of layout-land/media_bottom_controls: the landscape layout holds the same bound views under the same
 * tags as the portrait one, so it binds them as PlaybackControlsLegacyBinding does.
 */
public class PlaybackControlsBinding extends PlaybackControlsLegacyBinding {

    public PlaybackControlsBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
