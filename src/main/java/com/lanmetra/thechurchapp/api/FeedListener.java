/*
 * Receives feed results: content loaded, content not modified since cached, or load error.
 */
package com.lanmetra.thechurchapp.api;

import java.util.Map;

public interface FeedListener {
	void FeedLoaded(String rawResponse, int statusCode, Map<String, String> sentHeaders, boolean offlineMode);
	void FeedNotModified(String rawContent, Map<String, String> responseHeaders);
	void FeedLoadError(Exception e);
}
