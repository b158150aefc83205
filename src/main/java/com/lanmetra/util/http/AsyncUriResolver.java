package com.lanmetra.util.http;

import android.net.Uri;
import android.webkit.WebSettings;

import com.lanmetra.thechurchapp.TheChurchApp;

/**
 * Follows the redirects of a url in the background with {@link HttpRedirectResolver} (HEAD requests
 * with the browser's user agent) and hands the final url to the listener.
 */
public class AsyncUriResolver {

    private final UriResolveListener listener;

    public AsyncUriResolver(UriResolveListener listener) {
        this.listener = listener;
    }

    public void resolve(String url) {
        String userAgent = WebSettings.getDefaultUserAgent(TheChurchApp.getAppContext());
        HttpRedirectResolver resolver = new HttpRedirectResolver(userAgent, new HttpRedirectResolverCallback() {
            @Override
            public void UriResolved(Uri uri) {
                listener.onResolved(uri);
            }
        });
        resolver.execute(Uri.parse(url));
    }
}
