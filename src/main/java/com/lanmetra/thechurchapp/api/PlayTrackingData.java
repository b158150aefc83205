package com.lanmetra.thechurchapp.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmetra.thechurchapp.handlers.playlist.PlaylistItem;
import com.lanmetra.thechurchapp.media.MediaItem;
import com.lanmetra.util.AppUtil;
import com.lanmetra.util.NetUtil;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Class for reporting play times back to the server.
 */
public class PlayTrackingData {

    /**
     * Event names passed to trackEvent.
     */
    public static final String EVENT_PLAY = "play";

    public static final String EVENT_PAUSE = "pause";

    /**
     * A unique identifier for a play instance.
     */
    @Expose
    public String playId;

    /**
     * The segment length.
     */
    @Expose
    public long segmentLength;

    /**
     * The segment log.
     */
    @Expose
    public ArrayList<Integer> segmentLog;

    /**
     * True if this playback is being done in offline mode.
     */
    @Expose
    public boolean isOffline;

    /**
     * The play instance.
     */
    private PlayInstance playInstance = null;

    /**
     * The callback url.
     */
    private String callbackUrl = null;

    /**
     * Instantiates a new play tracking data.
     */
    public PlayTrackingData() {
    }

    /**
     * Instantiates a new play tracking data.
     *
     * @param item the item
     */
    public PlayTrackingData(PlaylistItem item) {
        super();

        initialize();
        playInstance.sapId = item.getActiveMediaItemSapId();
        playInstance.customId = item.getActiveMediaItemCustomId();
        playInstance.url = item.getActiveMediaItemUrlString();
        playInstance.format = MediaItem.getInstance().preferVideo ? "video" : "audio";
    }

    /**
     * From json.
     *
     * @param data the data
     * @return the play tracking data
     */
    public static PlayTrackingData fromJson(String data) {
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        return gson.fromJson(data, PlayTrackingData.class);
    }

    /**
     * Gets the callback url.
     *
     * @return the callback url
     */
    private String getCallbackUrl() {
        if (callbackUrl == null) {
            callbackUrl = ApiManager.getInstance().getCallbackUrl();
        } //end if()
        return callbackUrl;
    }

    /**
     * Initialize.
     */
    private void initialize() {
        // Install id plus current time in milliseconds, so each play on a device gets its own id.
        playId = AppUtil.getUserInstallId() + "." + System.currentTimeMillis();
        // Positions are grouped by this length. Example: position 650000 / 300000 gives segment 2.
        segmentLength = 300000;
        segmentLog = new ArrayList<>();

        playInstance = new PlayInstance();
        playInstance.playId = playId;
    }

    public void trackEvent(String playbackEvent, long playbackPosition) {
        String playUrl = getCallbackUrl();
        if (playUrl != null) {
            String data = String.format(Locale.US,
                    "{\"playId\":\"%s\",\"event\":\"%s\", \"position\":%d}",
                    playId, playbackEvent, playbackPosition);
            // Null queueId: an event made while offline is dropped, not queued.
            AsyncDataUploader.upload(String.format("%splay/event", playUrl), data, null, false);
        } //end if()
    }

    /**
     * Logs the current playback segment and notifies a queue to transmit the same.
     *
     * @param playbackPosition the current playback position
     */
    public void trackPlayPosition(long playbackPosition) {

        String playUrl = getCallbackUrl();
        if ((playbackPosition >= 0) && (playUrl != null)) {
            // The play instance is sent once, on the first valid position. Objects made by
            // fromJson have no play instance and never send it.
            if (playInstance != null) {
                trackPlayInstance();
                playInstance = null;
            } //end if()
            int length = segmentLog.size();
            int segment = (int) (playbackPosition / segmentLength);
            // A segment is logged only when it differs from the last one. Seeking back adds it
            // again, for example [0, 1, 0]. Using playId as queueId means offline updates for one
            // play merge into the newest.
            if ((length == 0) || (segment != segmentLog.get(length - 1))) {
                segmentLog.add(segment);
                isOffline = !NetUtil.isConnected();
                AsyncDataUploader.upload(String.format("%splay/position", playUrl), toJson(), playId, false);
            } //end if()
        } //end if()
    }

    /**
     * Track play instance.
     */
    private void trackPlayInstance() {
        String playUrl = getCallbackUrl();
        if (playUrl != null) {
            // Plain Gson with no @Expose filter, so every PlayInstance field is written, with
            // sapId and customId renamed.
            Gson gson = new GsonBuilder().create();
            String guid = String.format("NewPlay.%s", playId);
            // The "NewPlay." prefix keeps this item apart from position updates, which use the
            // bare playId as queueId.
            AsyncDataUploader.upload(String.format("%splay/track", playUrl), gson.toJson(playInstance), guid, false);
        } //end if()
    }

    /**
     * To json.
     *
     * @return the string
     */
    public String toJson() {
        // Only @Expose fields are written: playId, segmentLength, segmentLog and isOffline.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        return gson.toJson(this);
    }

    /**
     * The Class PlayInstance.
     */
    private class PlayInstance {

        /**
         * The play id.
         */
        public String playId;

        /**
         * The sap id.
         */
        @SerializedName("sapid")
        public String sapId;

        /**
         * The custom id.
         */
        @SerializedName("customid")
        public String customId;

        /**
         * The url.
         */
        public String url;

        /**
         * The format.
         */
        public String format;
    }

}
