// Stand-in for ExoPlayer 2.9's BaseMediaSource (ExoPlayer is not served): a source that keeps the URI it reads from
// and the data-source factory it would read with; nothing is loaded.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

public abstract class BaseMediaSource implements MediaSource {

    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;

    protected BaseMediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + uri + ")";
    }
}
