package com.lanmetra.util.http;

import com.lanmetra.util.ComponentRegistry;

/**
 * Asks a server for the headers of a url (a HEAD request), e.g. to learn the content type of a
 * media file without fetching it. The callback gets the status and headers.
 */
public class HttpRequest {

    private final HttpCallback callback;

    public HttpRequest(HttpCallback callback) {
        this.callback = callback;
    }

    public void execute(String url) {
        FeedRequest request = new FeedRequest();
        request.method = "HEAD";
        ComponentRegistry.createDownloader(callback).load(url, null, request);
    }
}
