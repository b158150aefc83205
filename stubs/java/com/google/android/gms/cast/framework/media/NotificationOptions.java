// Stand-in for the Google Cast framework's NotificationOptions (cast-framework is not served): the actions, icon,
// target activity and skip step of the cast media notification.
package com.google.android.gms.cast.framework.media;

import java.util.ArrayList;
import java.util.List;

/**
 * Builder.build() returns the builder's one shared instance, so setter calls after build() still
 * change options already built, whereas the Cast SDK's build() makes a new NotificationOptions.
 */
public class NotificationOptions {

    private List<String> actions = new ArrayList<>();
    private int[] compatActionIndices = new int[0];
    private int smallIconDrawableResId;
    private String targetActivityClassName;
    private long skipStepMs = 10000L;

    private NotificationOptions() {
    }

    public static final class Builder {
        private final NotificationOptions options = new NotificationOptions();

        public Builder setActions(List<String> actions, int[] compatActionIndices) {
            if (actions == null || compatActionIndices == null) throw new IllegalArgumentException("actions can't be null");
            for (int index : compatActionIndices) {
                if (index < 0 || index >= actions.size()) throw new IllegalArgumentException("Index " + index + " is out of range");
            }
            options.actions = new ArrayList<>(actions);
            options.compatActionIndices = compatActionIndices.clone();
            return this;
        }

        public Builder setSmallIconDrawableResId(int resId) {
            options.smallIconDrawableResId = resId;
            return this;
        }

        public Builder setTargetActivityClassName(String className) {
            options.targetActivityClassName = className;
            return this;
        }

        public Builder setSkipStepMs(long skipStepMs) {
            if (skipStepMs <= 0) throw new IllegalArgumentException("skipStepMs must be positive");
            options.skipStepMs = skipStepMs;
            return this;
        }

        public NotificationOptions build() {
            return options;
        }
    }
}
