/*
 * Holds alternate encodings of one media stream and picks the best one for audio or video
 * playback. Each item's format is resolved lazily from its format string, then items are ranked by
 * their format's position in a preference list: a fixed audio list, or a video list rebuilt when
 * the optional delegate changes its HLS answer. The set is read from and written to JSON through
 * Gson using only exposed fields.
 */
package com.lanmetra.thechurchapp.dataObjects;

import android.webkit.MimeTypeMap;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.lanmetra.thechurchapp.api.MediaFilter;
import com.lanmetra.thechurchapp.handlers.common.ActionHandler;
import com.lanmetra.util.StringUtils;

import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;

/**
 * This class is meant to hold multiple versions of a media stream.
 */
public class MediaSet extends ArrayList<MediaSet.MediaItem> {

    /**
     * Delegates to Android's MimeTypeMap, returning an extension without a dot, or null when the
     * platform knows no mapping.
     */
    public static String resolveFormatOfMimeType(String mimeType) {
        return MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
    }

    /**
     * When set, its accepts answer for this set decides whether M3U8 ranks above MP4 in the video
     * preferences; when null, M3U8 is preferred.
     */
    public MediaFilter preferenceDelegate;

    public enum MediaFormat {
        _3GP,
        M3U8,
        M4A,
        M4V,
        MP3,
        MP4,
        RTSP,
        AUDIO,
        UNKNOWN
    }

    public class MediaItem {

        /**
         * URL of the media.
         */
        @Expose
        public URL url;

        /**
         * Duration of this media item, if a media type that has duration i.e. audio or video.
         */
        @Expose
        public double duration;

        /**
         * Modifiable value to determine whether or not this MediaItem should be downloaded.
         * Falsity overwrites {@code isDownloadable()}
         */
        @Expose
        public boolean downloadable = true;

        @Expose
        public ImageSet images = null;

        @Expose
        @SerializedName("customid")
        public String customId;

        @Expose
        public String imageDownloadPath;

        @Expose
        public ActionHandler giveAction = null;

		@Expose
		@SerializedName("sapid")
		public String sapId;

        /**
         * String representing the format of this MediaItem.
         */
        @Expose
        @SerializedName("format")
        public String formatString;

        /**
         * Never read from or written to JSON; it is filled from formatString by ensureFormat or
         * set directly by addItem.
         */
        @Expose(deserialize = false, serialize = false)
        public MediaFormat format = null;

        /**
         * Runs only while format is null, so a format set once, including the default, is kept. A
         * string starting with a digit gets an underscore prefix, stored back into formatString,
         * so it can match an enum constant: "3gp" becomes "_3gp" and resolves to _3GP, while
         * "webm" matches nothing and leaves defaultFormat.
         */
        public void ensureFormat(MediaFormat defaultFormat) {
            if (format == null) {
                format = defaultFormat;
                if (StringUtils.isNotEmpty(formatString)) {
                    char firstChar = formatString.charAt(0);
                    if (firstChar >= '0' && firstChar <= '9') {
                        formatString = "_" + formatString;
                    }

                    try {
                        format = Enum.valueOf(MediaFormat.class, formatString.toUpperCase());
                    } catch (Exception e) {
                        // Do nothing.
                    }
                }
            }
        }

        public boolean isDownloadable() {
            // RTSP cannot be downloaded.
            return (downloadable && url != null && url.getProtocol().equals("rtsp") == false);
        }
    }

    private static class MediaPreference {
        MediaFormat format;
        boolean isVideo;
        boolean isSupported;

        public MediaPreference(MediaFormat format, boolean isVideo, boolean isSupported) {
            this.format = format;
            this.isVideo = isVideo;
            this.isSupported = isSupported;
        }
    }

    public static MediaSet fromJson(String json) {
        MediaSet set = null;

        if (json != null) {
            Type mediaSetType = new TypeToken<MediaSet>() {
            }.getType();

            // Since MediaSet is an ArrayList we need to tell Gson how to
            // instantiate MediaSet so its data can be deserialized properly.
            Gson gson = new GsonBuilder().registerTypeAdapter(mediaSetType, new InstanceCreator<MediaSet>() {
                @Override
                public MediaSet createInstance(Type type) {
                    return new MediaSet();
                }
            }).excludeFieldsWithoutExposeAnnotation().create();

            set = gson.fromJson(json, mediaSetType);
        }

        return set;
    }

    /**
     * Each side is reduced to its preferred audio and video item, which also resolves the format
     * of every item in both sets as a side effect.
     */
    public static boolean compare(MediaSet set1, MediaSet set2) {
        return (set1 == set2 || (set1 != null && set2 != null &&
                compareMediaItem(set1.getAudioMediaItem(), set2.getAudioMediaItem()) &&
                compareMediaItem(set1.getVideoMediaItem(), set2.getVideoMediaItem())));
    }

    /**
     * Two non-null items match on URL alone; if the first has a null URL they never match, even
     * when both URLs are null.
     */
    private static boolean compareMediaItem(MediaItem m1, MediaItem m2) {
        return (m1 == m2 ||
                (m1 != null &&
                        m2 != null &&
                        m1.url != null &&
                        m1.url.equals(m2.url)
                )
        );
    }

    // Audio Preferred formats.
    private MediaPreference[] audioPreferenceList = null;

    /**
     * Built once per set; an item's rank is its index here, so MP3 beats M4A, and UNKNOWN catches
     * unrecognised formats last.
     */
    private void ensureAudioPreferences() {
        if (audioPreferenceList == null) {
            audioPreferenceList = new MediaPreference[]{
                    new MediaPreference(MediaFormat.MP3, false, true),
                    new MediaPreference(MediaFormat.M4A, false, true),
                    new MediaPreference(MediaFormat.AUDIO, false, true),
                    new MediaPreference(MediaFormat.UNKNOWN, false, true)
            };
        }
    }

    // Video Preferred formats.
    private MediaPreference[] videoPreferenceList = null;

    /**
     * Asks the delegate on every call. Slot 1 holds M3U8 exactly when HLS was preferred at build
     * time, so comparing it with the current answer shows whether to rebuild; with no delegate the
     * order is RTSP, M3U8, MP4, M4V, _3GP, UNKNOWN.
     */
    private void ensureVideoPreferences() {

        boolean preferHLS = true;

        if (preferenceDelegate != null) {
            preferHLS = preferenceDelegate.accepts(this);
        }

        // Rebuild the list when the delegate's HLS preference has changed.
        boolean preferenceDelegateChanged = (videoPreferenceList != null && preferHLS != (videoPreferenceList[1].format == MediaFormat.M3U8));
        if (preferenceDelegateChanged) {
            videoPreferenceList = null;
        }

        if (videoPreferenceList == null) {
            videoPreferenceList = new MediaPreference[]{
				new MediaPreference(MediaFormat.RTSP, true, true),
				new MediaPreference(preferHLS ? MediaFormat.M3U8 : MediaFormat.MP4, true, true),
				new MediaPreference(preferHLS ? MediaFormat.MP4 : MediaFormat.M3U8, true, true),
				new MediaPreference(MediaFormat.M4V, true, true),
				new MediaPreference(MediaFormat._3GP, true, true),
				new MediaPreference(MediaFormat.UNKNOWN, true, true)
			};
        }
    }

    public MediaItem CreateMediaItem() {
        return new MediaItem();
    }

    /**
     * Null or empty URLs are ignored; the enum format is set directly, so ensureFormat keeps it.
     */
    public void addItem(URL url, MediaFormat format) {
        if (url != null && StringUtils.isNotEmpty(url.toString())) {
            MediaItem item = new MediaItem();
            item.url = url;
            item.format = format;
            this.add(item);
        }
    }

    public void addItem(URL url, String formatString) {
        if (url != null && StringUtils.isNotEmpty(url.toString())) {
            MediaItem item = new MediaItem();
            item.url = url;
            item.formatString = formatString;
            this.add(item);
        }
    }

    public MediaItem getAudioMediaItem() {
        ensureAudioPreferences();
        return getPreferredMediaItem(audioPreferenceList);
    }

    public URL getAudioUrl() {
        MediaItem item = getAudioMediaItem();
        return item != null ? item.url : null;
    }

    public MediaItem getVideoMediaItem() {
        ensureVideoPreferences();
        return getPreferredMediaItem(videoPreferenceList);
    }

    public URL getVideoUrl() {
        MediaItem item = getVideoMediaItem();
        return item != null ? item.url : null;
    }

    /**
     * The lowest preference index wins, and the strict comparison keeps the earlier item on ties.
     * Example with HLS preferred: items MP4 then M3U8 rank 2 and 1, so M3U8 is returned. An empty
     * set, or one whose formats all lie outside the list, gives null.
     */
    private MediaItem getPreferredMediaItem(MediaPreference[] preferenceList) {
        MediaItem preferredItem = null;

        int lowestRank = Integer.MAX_VALUE;

        for (int i = 0; i < this.size(); i++) {
            MediaItem item = this.get(i);
            // UNKNOWN as the default puts items with a missing or unrecognised format in the last
            // slot of either list rather than skipping them.
            item.ensureFormat(MediaFormat.UNKNOWN);

            for (int j = 0; j < preferenceList.length; j++) {
                MediaPreference pref = preferenceList[j];

                // If we already have a high preference that is supported then try not to
                // override it with a possible lower preference.
                if (pref.format == item.format) {
                    if (pref.isSupported && j < lowestRank) {
                        preferredItem = item;

                        lowestRank = j;
                    }
                    break;
                }
            }

        }

        return preferredItem;

    }

    /**
     * Writes only exposed fields, so the format enum is omitted and formatString carries the
     * format.
     */
    public String toJson() {
        GsonBuilder builder = new GsonBuilder().excludeFieldsWithoutExposeAnnotation();
        Gson gson = builder.create();
        return gson.toJson(this);
    }
}
