/*
 * A browser handler fixed to internal style, so the feed URI loads in a BrowserFragment hosted by
 * BrowserActivity.
 */
package com.lanmetra.thechurchapp.handlers.browser;

import android.net.Uri;

import com.lanmetra.thechurchapp.handlers.common.HandlerType;

public class InternalBrowserHandler extends BrowserHandler {

    private static final String TAG = "InternalBrowserHandler";

    public InternalBrowserHandler() {
        type = HandlerType.InternalBrowser;
        style = BrowserStyle.Internal;
    }

    @Override
    public Uri getContentUri() {
        return getFeedUri();
    }
}
