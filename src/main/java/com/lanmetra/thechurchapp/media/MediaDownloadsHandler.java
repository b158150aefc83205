/*
 * Navigation handler for the downloads screen, which opens in MediaDownloadsActivity with one
 * cached MediaDownloadsFragment.
 */
package com.lanmetra.thechurchapp.media;

import com.lanmetra.thechurchapp.handlers.common.ActionHandler;
import com.lanmetra.thechurchapp.handlers.common.HandlerFragment;
import com.lanmetra.thechurchapp.handlers.common.HandlerType;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;

/**
 * The "mediaDownloads" handler: the screen of downloaded media. Its data is the PlaylistLibrary kept on the device,
 * so there is no feed to load.
 */
public class MediaDownloadsHandler extends NavigationHandler {

    /**
     * Built lazily by getFragment and cleared by resetFragment, so the next call makes a new
     * fragment.
     */
    protected HandlerFragment fragment = null;

    public MediaDownloadsHandler() {
        super();
        this.type = HandlerType.MediaDownloads;
    }

    @Override
    public Class<?> getTargetActivityClass() {
        return MediaDownloadsActivity.class;
    }

    @Override
    public HandlerFragment getFragment() {
        if (fragment == null) {
            fragment = new MediaDownloadsFragment(this);
        }
        return fragment;
    }

    @Override
    public void resetFragment() {
        fragment = null;
    }

    @Override
    public boolean loadData() {
        // Nothing is fetched, so the state goes straight to complete and the call always returns
        // true.
        this.dataState = ActionHandler.DataState.DOWNLOAD_COMPLETE;
        HandlerFragment fragment = this.getFragment();
        // getFragment may just have created the fragment. Until its view exists there is nothing
        // to fill.
        if (fragment != null && fragment.getView() != null) {
            fragment.initializeContent();
        }
        return true;
    }
}
