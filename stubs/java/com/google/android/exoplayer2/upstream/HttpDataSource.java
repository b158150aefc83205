// Stand-in for ExoPlayer 2.9's HttpDataSource (ExoPlayer is not served): its Factory and the request properties
// (headers) the factory sends with every request.
package com.google.android.exoplayer2.upstream;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public interface HttpDataSource extends DataSource {

    interface Factory extends DataSource.Factory {
        RequestProperties getDefaultRequestProperties();
    }

    /** Headers sent with each request. */
    final class RequestProperties {
        private final Map<String, String> properties = new HashMap<>();

        public synchronized void set(String name, String value) {
            properties.put(name, value);
        }

        public synchronized Map<String, String> getSnapshot() {
            return Collections.unmodifiableMap(new HashMap<>(properties));
        }
    }
}
