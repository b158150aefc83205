package com.lanmetra.util.http;

import java.util.Map;

/**
 * Receives the outcome of a request made with {@link AsyncHttpDownloader}, on the main thread.
 * Callers override the methods they need. The callers of this downloader use several names for the
 * same event: onResponse, onLoaded and onComplete for an answer, onError, onFailed and onFailure for
 * a request that got no answer. Each hands on to the next, so whichever a caller overrides is reached.
 */
public class HttpCallback {

    /**
     * The server answered, with any status; or the answer came from the cache.
     *
     * @param data the body (null when there is none)
     * @param statusCode the http status (0 when the cache had nothing to give)
     * @param headers the response headers, names compared without case (null for cached data)
     * @param fromCache whether the data came from the cache rather than the network
     * @param fromCacheOnError whether the cache answered because the network request failed
     */
    public void onResponse(byte[] data, int statusCode, Map<String, String> headers, boolean fromCache, boolean fromCacheOnError) {
        onLoaded(data, statusCode, headers, fromCache, fromCacheOnError);
    }

    public void onLoaded(byte[] data, int statusCode, Map<String, String> headers, boolean fromCache, boolean fromCacheOnError) {
        onComplete(data, statusCode, headers, fromCache, fromCacheOnError);
    }

    public void onComplete(byte[] data, int statusCode, Map<String, String> headers, boolean fromCache, boolean fromCacheOnError) {
    }

    /**
     * A refresh found the data unchanged (http 304).
     *
     * @param data the cached data
     * @param headers the response headers
     */
    public void onNotModified(byte[] data, Map<String, String> headers) {
    }

    /**
     * The server redirected to a location that is not an http(s) url (e.g. an app scheme carrying a
     * token); the request ends there.
     */
    public void onRedirect(String location) {
    }

    public void onError(Exception e) {
        onFailed(e);
    }

    public void onFailed(Exception e) {
        onFailure(e);
    }

    public void onFailure(Exception e) {
    }

    public void onCancelled() {
    }
}
