/*
 * An empty callback that HttpRedirectResolver calls from onPostExecute with the resolved URI, or
 * with null.
 */
package com.lanmetra.util.http;

import android.net.Uri;

public class HttpRedirectResolverCallback {

    public void UriResolved(Uri uri) {}

}
