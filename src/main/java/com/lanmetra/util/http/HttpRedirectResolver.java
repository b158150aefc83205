/*
 * Resolves the final address of a URI by sending HEAD requests with automatic redirects turned
 * off, following each Location until none is returned, and producing the last address reached. It
 * runs either as an AsyncTask that reports to a callback on the main thread, or synchronously. A
 * timeout posted when resolution starts cancels the task if the chain has not finished within 30
 * seconds. rtsp URIs are not probed.
 */
package com.lanmetra.util.http;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.net.URISyntaxException;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.params.HttpClientParams;

public class HttpRedirectResolver extends AsyncTask<Uri, Integer, Uri> {

    public static final String USER_AGENT_HEADER = "User-Agent";
    public static final String LOCATION_HEADER = "location";
    public static final String RTSP_PROTOCOL = "rtsp";
    public static final int RTSP_PORT = 554;

    private static final String TAG = "HttpRedirectResolver";
    private static final int TIMEOUT_MILLIS = 30 * 1000;

    private HttpRedirectResolverCallback handler;
    /**
     * Handler() binds to the looper of the thread that builds the resolver, so it must be
     * constructed on a thread that has a Looper, and the timeout runs there.
     */
    private Handler timeoutHandler = new Handler();
    private Runnable timeoutRunnable;
    /**
     * Set true once the loop ends, so a timeout that fires later does nothing. The timeout is
     * never removed from the handler.
     */
    private boolean hasResolved = false;
    private String userAgent;
    private SimpleHttpClient client;

    public HttpRedirectResolver(String userAgent) {
        this(userAgent, null);
    }

    /**
     * The SimpleHttpClient is created without a listener, so no progress is reported.
     */
    public HttpRedirectResolver(String userAgent, HttpRedirectResolverCallback handler) {
        this.handler = handler;
        Log.d(TAG, "setting user agent for redirect resolver to " + userAgent);
        this.userAgent = userAgent;
        this.client = new SimpleHttpClient();

    }

    /**
     * This will resolve redirects synchronously as opposed to asynchronously.  This method should
     * not be used on the UI Thread because it could take some time for any redirect that are in
     * place to be resolved.
     */
    public Uri executeSynchronously(Uri uri) {
        // Still posts the timeout. If it fires first, cancel(true) makes isCancelled true, and
        // this returns null.
        Uri resolvedUri = resolveUri(uri);
        Log.d(TAG, "Url resolved to: " + resolvedUri);
        return resolvedUri;
    }

    @Override
    protected Uri doInBackground(Uri... params) {
        Uri result = null;
        // No argument gives null, and more than one throws, so exactly one URI is resolved per
        // run.
        if (params.length == 0) {
            result = null;
        } else if (params.length > 1) {
            throw new IllegalStateException("only one uri can be processed at a time");
        } else {
            Uri uri = params[0];
            result = resolveUri(uri);
        }

        return result;
    }

    @Override
    protected void onPostExecute(Uri resolvedUrl) {

        // resolvedUrl is null when resolution failed or was cancelled.
        Log.d(TAG, "Url resolved to: " + resolvedUrl);
        if (handler != null) {
            handler.UriResolved(resolvedUrl);
        }
        // Afterwards the client, handler and timeout handler are null, so this instance cannot
        // resolve again.
        releaseResources();

    }

    private void releaseResources() {
        this.userAgent = null;
        this.client = null;
        this.handler = null;
        this.timeoutHandler = null;
        this.timeoutRunnable = null;

    }

    private Runnable getTimeoutRunnable() {
        final HttpRedirectResolver resolver = this;
        return new Runnable() {
            @Override
            public void run() {
                // cancel(true) also interrupts the background thread, and the loop in resolveUri
                // returns null at its next check.
                if (!hasResolved) {
                    Log.d(TAG, "Attempting to resolve the url redirect took to long");
                    resolver.cancel(true);
                }
            }
        };
    }

    /**
     * Each found redirect replaces result, and the chain ends when getRedirectLocation returns
     * null. Example: A redirects to B, B to C, and C has no Location, so the result is C; with no
     * redirect it is uri itself.
     */
    private Uri resolveUri(Uri uri) {
        Uri result = uri;
        Log.d(TAG, "resolving uri: " + uri);

        hasResolved = false;
        timeoutRunnable = getTimeoutRunnable();
        timeoutHandler.postDelayed(timeoutRunnable, TIMEOUT_MILLIS);

        Uri nextUri = uri;
        // There is no limit on hops, so only the timeout's cancellation ends a redirect cycle.
        while (nextUri != null) {
            if (isCancelled()) {
                return null;
            }
            try {
                nextUri = getRedirectLocation(nextUri);
                if (nextUri != null) {
                    Log.d(TAG, "found redirect: " + nextUri);
                    result = nextUri;
                }
            } catch (Exception e) {
                // Reached, for example, for a URI without a scheme, where getScheme() returns null
                // and equals throws. Any such error yields null rather than the last known URI.
                Log.e(TAG, "could not get redirect for uri: " + nextUri, e);
                return null;
            }
        }

        hasResolved = true;

        if (isCancelled()) {
            result = null;
        }

        return result;
    }

    /**
     * Any request failure becomes null, which counts as "no redirect". A network error therefore
     * ends the chain at the last URI reached instead of failing.
     */
    private Header getHeader(HttpHead request) {
        Header result;
        try {
            result = client.execute(request).getFirstHeader(LOCATION_HEADER);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            result = null;
        }
        return (result);
    }

    private Uri getRedirectLocation(Uri uri) throws URISyntaxException, IOException {
        Uri result = null;
        Log.d(TAG, "Attempting to get redirect location for " + uri.toString());

        // An rtsp URI yields null, so it becomes the final result without any request being sent.
        if (uri.getScheme().equals(RTSP_PROTOCOL)) {
            Log.d(TAG, "Uri is an RTSP url so we don't do a redirect lookup");
        } else {
            // Head is quicker than Get because only headers are returned--not content.
            HttpHead request = new HttpHead(uri.toString());
            if (userAgent != null) {
                request.setHeader(USER_AGENT_HEADER, userAgent);
            }
            // Without this, the client would follow redirects itself, and the 3xx Location would
            // never be seen.
            HttpClientParams.setRedirecting(request.getParams(), false);
            Header location = getHeader(request);
            String baseUrl = getBaseUrl(uri);
            String locationString = getAbsoluteUrl(baseUrl, location);
            Log.d(TAG, "If the value: \"" + locationString + "\" is not null then we have a redirect.  Otherwise " +
                       uri.toString() + " is the final url.");

            if (locationString != null) {
                result = Uri.parse(locationString);
            }
        }

        return result;
    }

    private String getBaseUrl(Uri uri) {
        return (String.format("%s://%s", uri.getScheme(), uri.getHost()));
    }

    private String getAbsoluteUrl(String baseUrl, Header location) {
        String locationString;
        if (location == null || baseUrl.endsWith(location.getValue())) {
            locationString = null;
        } else {
            locationString = location.getValue();
            if (baseUrl.endsWith(locationString)) {
                locationString = null;
            } else if (locationString.startsWith("/")) {
                // A relative path gets the base url prefixed.
                locationString = baseUrl + locationString;
            }
        }

        return locationString;

    }

}
