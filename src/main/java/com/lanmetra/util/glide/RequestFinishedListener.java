package com.lanmetra.util.glide;

/**
 * Notified when a {@link CachedGlideUrl} request finishes, whether it succeeded, failed or was cancelled.
 */
public interface RequestFinishedListener {
    /**
     * httpStatus is 0 for failures, cancellations and errors, and 304 for a not-modified response;
     * message is null on success.
     */
    void onRequestFinished(CachedGlideUrl url,
                           boolean fromLocal,
                           int httpStatus,
                           String message);
}
