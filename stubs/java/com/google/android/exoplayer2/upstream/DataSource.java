// Stand-in for ExoPlayer 2.9's DataSource (ExoPlayer is not served): only its Factory type is named by the app.
package com.google.android.exoplayer2.upstream;

public interface DataSource {

    /** Creates the data sources that media sources read with. */
    interface Factory {
    }
}
