// Stand-in for ExoPlayer 2.9's DefaultTrackSelector (ExoPlayer is not served): keeps its selection parameters
// (the preferred text language); there are no tracks to select from.
package com.google.android.exoplayer2.trackselection;

/**
 * Only the adaptive factory and the parameters are kept, and setParameters stores its argument
 * with no null check, while ExoPlayer's checks it for null and selects tracks again when the
 * parameters change.
 */
public class DefaultTrackSelector extends TrackSelector {

    /** The selection constraints. */
    public static final class Parameters {
        public final String preferredTextLanguage;

        private Parameters(String preferredTextLanguage) {
            this.preferredTextLanguage = preferredTextLanguage;
        }

        public ParametersBuilder buildUpon() {
            return new ParametersBuilder(this);
        }
    }

    public static final class ParametersBuilder {
        private String preferredTextLanguage;

        private ParametersBuilder(Parameters initialValues) {
            this.preferredTextLanguage = initialValues.preferredTextLanguage;
        }

        public ParametersBuilder setPreferredTextLanguage(String preferredTextLanguage) {
            this.preferredTextLanguage = preferredTextLanguage;
            return this;
        }

        public Parameters build() {
            return new Parameters(preferredTextLanguage);
        }
    }

    private final TrackSelection.Factory adaptiveTrackSelectionFactory;
    private Parameters parameters = new Parameters(null);

    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
        this.adaptiveTrackSelectionFactory = adaptiveTrackSelectionFactory;
    }

    public ParametersBuilder buildUponParameters() {
        return parameters.buildUpon();
    }

    public void setParameters(Parameters parameters) {
        this.parameters = parameters;
    }
}
