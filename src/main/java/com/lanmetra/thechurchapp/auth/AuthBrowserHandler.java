/*
 * Configures the navigation handler for browser-based login. It builds one AuthBrowserFragment
 * lazily and reuses it, opens it in AuthActivity, reports itself as authorized, and requests feeds
 * with caching limited by enableCache.
 */
package com.lanmetra.thechurchapp.auth;

import com.lanmetra.thechurchapp.handlers.browser.BrowserHandler;
import com.lanmetra.thechurchapp.handlers.common.HandlerFragment;
import com.lanmetra.thechurchapp.handlers.common.HandlerType;
import com.lanmetra.util.http.FeedRequest;

public class AuthBrowserHandler extends BrowserHandler {
    public AuthBrowserHandler() {
        super();
        this.type = HandlerType.AuthBrowser;
        this.handlerName = "authBrowser";
        setExtraWithRootAppAssociation();
    }

    @Override
    public HandlerFragment getFragment() {
        if (fragment == null)
        {
            fragment = new AuthBrowserFragment(this);
        }
        return fragment;
    }

    @Override
    public boolean isAuthorized() {
        // Returns true unconditionally.
        return true;
    }

    @Override
    public Class<?> getTargetActivityClass() {
        return AuthActivity.class;
    }

    @Override
    public FeedRequest getHttpURLConnectionOptions() {
        FeedRequest opts = new FeedRequest();
        // The AND keeps caching on only when both the request default and enableCache are true.
        opts.useCache &= enableCache;

        return opts;
    }
}
