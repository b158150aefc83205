package com.lanmetra.util.http;

import java.util.List;

/**
 * The options of one request made with {@link AsyncHttpDownloader}: method, body, headers and how
 * the http cache may be used. Callers set the ones they need; the flags that allow the cache are on
 * by default and any one of them turned off keeps the request out of the cache.
 */
public class FeedRequest {

    /** The http method; when null, GET, or POST if a body is set. */
    public String method = null;

    public String contentType = null;

    public byte[] body = null;

    /** The body, under the name the uploader uses. */
    public byte[] postData = null;

    /** Headers of this request, sent on top of the shared ones of HeaderRegistry. */
    public List<Header2> headers = null;

    /** The key the caller files the response under. */
    public String cacheKey = null;

    /** When the network fails, the cached response answers instead. */
    public boolean useCache = true;

    /** The response may be stored in the http cache. */
    public boolean cacheable = true;

    public boolean cacheEnabled = true;

    public boolean allowCache = true;

    /** A cached response that has not expired may answer without the network. */
    public boolean loadExpires = true;

    /** Answer from the cache only, never from the network. */
    public boolean forceCache = false;

    /** Answer from the cache when it holds the url, else from the network. */
    public boolean cacheWhenAvailable = false;

    /** The caller shows this data already: the server is asked whether it changed (304, onNotModified). */
    public boolean isRefresh = false;

    /** Try once more when the request gets no answer. */
    public boolean retryOnFailure = false;
}
