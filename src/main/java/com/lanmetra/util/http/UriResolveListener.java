package com.lanmetra.util.http;

import android.net.Uri;

/**
 * Receives the url that an {@link AsyncUriResolver} found at the end of the redirects.
 */
public interface UriResolveListener {

    void onResolved(Uri resolvedUri);
}
