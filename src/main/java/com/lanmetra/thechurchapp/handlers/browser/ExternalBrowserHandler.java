/*
 * A browser handler fixed to external style, so BrowserHandler's intent path opens the feed URI in
 * another app.
 */
package com.lanmetra.thechurchapp.handlers.browser;

import android.net.Uri;

import com.lanmetra.thechurchapp.handlers.common.HandlerType;

public class ExternalBrowserHandler extends BrowserHandler {

    private static final String TAG = "ExternalBrowserHandler";

    public ExternalBrowserHandler() {
        type = HandlerType.ExternalBrowser;
        style = BrowserStyle.External;
    }

    @Override
    public Uri getContentUri() {
        return getFeedUri();
    }
}
