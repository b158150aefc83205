package com.lanmetra.thechurchapp.handlers.playlist;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.cast.MediaMetadata;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.api.PlayTrackingData;
import com.lanmetra.thechurchapp.dataObjects.ImageSet;
import com.lanmetra.thechurchapp.dataObjects.MediaSet;
import com.lanmetra.thechurchapp.handlers.common.ActionTypeAdapter;
import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.thechurchapp.media.MediaItem;
import com.lanmetra.util.SharingData;
import com.lanmetra.util.cast.CastUtil;
import com.lanmetra.util.FormatUtil;
import com.lanmetra.util.DeviceUtil;
import com.lanmetra.util.NetUtil;
import com.lanmetra.util.StringUtils;

import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A playable media item in the playlist, together with its download and playback state.
 */
public class PlaylistItem extends androidx.databinding.BaseObservable {
    private static final String TAG = "PlaylistItem";
    public static final String LEGACY_DOWNLOAD_DIR = "/Android/data/lanmetra/media/";

    /**
     * This is 1048576 bytes, so sizes are shown in binary megabytes.
     */
    private static final float BYTES_IN_MB = 1024f * 1024f;
    private static final String DOWNLOAD_CURRENT_SIZE_FORMAT = "%.1f MB";
    private static final String DOWNLOAD_TIME_REMAINING_FORMAT = DOWNLOAD_CURRENT_SIZE_FORMAT + " \u2022 %s remaining";

    @Expose public String title;
    @Expose public String subtitle;
    @Expose public Date date;
    @Expose public String appTitle; // title of the app this item belongs to, shown for container apps
    @Expose public List<String> extraSubtitles;
    @Expose @SerializedName("playPosition") public int lastPlayedPosition = -1; // position in milliseconds where playback last stopped, negative if never played
    private MediaMetadata castMediaMetadata = null;
    @Expose public MediaSet media; // keeps track of all data about the media objects
    @Expose public JsonElement broadcast;
    @Expose public PlayTrackingData playTrackingData = null;
    @Expose public DownloadState downloadState = DownloadState.UNKNOWN;
    @Expose(serialize = false) @SerializedName("actionSheet") public SharingData sharingData = null;
    @Expose @SerializedName("audioDownloadPath") public String downloadedFilePath;

    private String savedStateKey = null;
    public long downloadTotalBytes = 0;
    public long downloadBytesComplete = 0;
    public long downloadTimeRemaining = -1;

    private MediaSet.MediaItem activeMediaItem = null;

    private MediaMetadata getCastMediaMetadata() {
        // Metadata is cached only while casting is available. Otherwise it is rebuilt on every
        // call, so it picks up the current title and active item.
        if (castMediaMetadata == null || !MediaItem.getInstance().isCastAvailable()) {
            // media type: 1 for movie, 3 for music track
            castMediaMetadata = CastUtil.buildMediaMetadata(
                    requestsVideo() ? 1 : 3,
                    getActiveMediaItem() != null ? getActiveMediaItem().sapId : null,
                    title, getSubtitle(), media, getActiveAlbumArtImages(), new PlayTrackingData(this), sharingData);
        }
        return castMediaMetadata;
    }

    private MediaSet getMediaSet() {
        // This creates an empty MediaSet on the field itself, so callers never get null. As a side
        // effect, the empty set becomes part of what is serialized.
        if (this.media == null) {
            this.media = new MediaSet();
        }
        return this.media;
    }

    /**
     * The key is cached on first success and never recomputed, so later changes to media or to the
     * video preference do not move saved state. It prefers the active item's sapId and falls back
     * to a SHA-1 of the audio URL followed by the video URL. With neither available it stays null
     * and is retried on the next call.
     */
    private String getSavedStateKey() {
        if (savedStateKey == null) {
            savedStateKey = getActiveMediaItemSapId();
        }
        if (savedStateKey == null) {
            String concatenatedUrls = "";
            // The order matters: audio URL first, then video URL. Reordering would change every
            // derived key and orphan states saved earlier.
            if (getAudioUrlString() != null) concatenatedUrls = String.format("%s%s", concatenatedUrls, getAudioUrlString());
            if (getVideoUrlString() != null) concatenatedUrls = String.format("%s%s", concatenatedUrls, getVideoUrlString());
            if (StringUtils.isNotEmpty(concatenatedUrls)) {
                savedStateKey = FormatUtil.sha1Hex(concatenatedUrls);
            }
        }
        return savedStateKey;
    }

    ////////////////////////////////////////////////////////////
    //  Saving / restoring state
    ////////////////////////////////////////////////////////////

    /**
     * Retrieves the saved state for this {@link PlaylistItem}, assuming such a save state exists, or <code>null</code> if no save state exists.
     * @return A {@link PlaylistItem} that contains the saved state, or <code>null if no state is saved</code>.
     */
    public PlaylistItem getSavedState() {
        // Without a key nothing can have been stored, so there is no state to read.
        if (!StringUtils.isNotEmpty(getSavedStateKey())) return null;

        SharedPreferences prefs = TheChurchApp.getPlaylistPreferences();
        String json = prefs.getString(getSavedStateKey(), null);

        // Reading the saved state needs the action type adapter factory registered.
        Gson actionSheetGson = PlaylistUtil.getGsonBuilderForPlaylist().registerTypeAdapterFactory(ActionTypeAdapter.FACTORY).create();
        PlaylistItem playlistStateObject = null;

        // A missing entry gives a null json string, which Gson turns into null. Malformed json is
        // logged and also gives null, so callers see both cases the same way.
        try {
            playlistStateObject = actionSheetGson.fromJson(json, PlaylistItem.class);
        } catch (Exception e) {
            Log.e(TAG, "Error: " + e.toString());
        }

        return playlistStateObject;
    }

    /**
     * Saves the state for this {@link PlaylistItem}.
     */
    public void saveState() {
        if (!StringUtils.isNotEmpty(getSavedStateKey())) return;

        SharedPreferences prefs = TheChurchApp.getPlaylistPreferences();
        SharedPreferences.Editor editor = prefs.edit();

        // This writes with the plain playlist builder. Reading back registers
        // ActionTypeAdapter.FACTORY as well.
        Gson standardGson = PlaylistUtil.getGsonBuilderForPlaylist().create();
        String json = standardGson.toJson(this);
        editor.putString(getSavedStateKey(), json);
        // commit() writes synchronously and blocks the calling thread until the preferences are on
        // disk. Its boolean result is ignored.
        editor.commit();
    }

    public void removeSavedState() {
        if (!StringUtils.isNotEmpty(getSavedStateKey())) return;

        SharedPreferences prefs = TheChurchApp.getPlaylistPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(getSavedStateKey());
        editor.commit();
    }

    protected Context getContext() {
        return TheChurchApp.getAppContext();
    }

    public void resetActiveMediaItem() {
        activeMediaItem = null;
    }

    /**
     * @return An {@link ImageSet.ImageSpec} for the active media item of this {@link PlaylistItem}, or <code>null</code> if it has no images.
     */
    public ImageSet.ImageSpec getActiveImageSpec() {
        ImageSet imageSet = getActiveMediaItem() != null ? getActiveMediaItem().images : null;
        return imageSet != null ? imageSet.getOptimalImageSpec(-1, 0, null) : null;
    }

    /**
     * @return The color of the active media item's image spec, or <code>null</code> if there is none.
     */
    public String getActiveColorHex() {
        ImageSet.ImageSpec imageSpec = getActiveImageSpec();
        return imageSpec != null ? imageSpec.color : null;
    }

    /**
     * @return The key under which the state of this {@link PlaylistItem} is saved.
     */
    public String getIdentifier() {
        return getSavedStateKey();
    }

    /**
     * Gets the remaining duration or the download status text for the current state.
     *
     * @return The text that should be displayed, or <code>null</code> if there is none.
     */
    public String getDurationTextForCurrentState() {

        if (downloadState == DownloadState.DOWNLOAD_COMPLETE) {
            // Both values are in milliseconds. Duration is stored in seconds, so 90.5 s becomes
            // 90500 ms, and a position of 30000 leaves 60500 ms to show.
            int position = getActiveMediaItem() != null ? lastPlayedPosition : 0;
            int duration = getActiveMediaItem() != null ? (int)(getActiveMediaItem().duration * 1000d) : 0;

            String time = null;
            // Remaining time shows only for a position in [0, duration). Never played (-1) or
            // played to the end gives no time.
            if (position >= 0 && position < duration) {
                time = formatDuration(duration - position);
            }

            // "Now playing" replaces the text only when there is no remaining time to show.
            if (isPlaying() && !StringUtils.isNotEmpty(time)) {
                time = getContext().getString(R.string.nowplaying_button);
            }

            return time;
        } else {
            String data = null;
            // The first branch shows the total size, not the bytes done. For example, 5242880
            // total bytes gives "5.0 MB • … remaining". The decimal separator follows the default
            // locale.
            if (downloadTotalBytes > 0) {
                // There is an exact total that was provided, so do full breakdown.
                data = String.format(Locale.getDefault(), DOWNLOAD_TIME_REMAINING_FORMAT, downloadTotalBytes / BYTES_IN_MB, FormatUtil.formatPlaybackTime((int) downloadTimeRemaining, true));
            } else if (downloadTimeRemaining > 0) {
                // No total known; show only the size downloaded so far.
                data = String.format(Locale.getDefault(), DOWNLOAD_CURRENT_SIZE_FORMAT, downloadBytesComplete / BYTES_IN_MB);
            } else if (downloadState == DownloadState.DOWNLOAD_FAILED) {
                data = getContext().getString(R.string.download_failed);
            }

            return data;
        }
    }

    protected String formatDuration(long duration) {
        return FormatUtil.formatDuration(duration, 50);
    }

    protected boolean isContainerApp() {
        return false;
    }

    public boolean isDownloadable()  {
        MediaSet.MediaItem audioMediaItem = getMediaSet().getAudioMediaItem();
        // Only the audio item decides this. An item with video alone is never downloadable.
        return audioMediaItem != null ? audioMediaItem.isDownloadable() : false;
    }

    public boolean isNew() {
        // "New" means downloaded but never played (position still negative).
        return isDownloadComplete() && lastPlayedPosition < 0;
    }

    /**
     * Gets a {@link List} of the texts of this object: title, subtitle, date and the first extra subtitle.
     *
     * @return A list of {@link String} objects related to this {@link PlaylistItem}.
     */
    public List<String> getTextArray() {
        ArrayList<String> textArray = new ArrayList<>();

        if (StringUtils.isNotEmpty(title)) {
            textArray.add(title);
        }
        if (StringUtils.isNotEmpty(subtitle)) {
            textArray.add(subtitle);
        }
        if (date != null) {
            textArray.add(DateFormat.getDateInstance(DateFormat.LONG).format(date));
        }
        if (extraSubtitles != null && extraSubtitles.size() > 0) {
            textArray.add(extraSubtitles.get(0));
        }
        return textArray;
    }

    /**
     * Gets the texts to display for the current download state. Only the title is given
     * until the download is complete.
     */
    public ArrayList<String> getTextArrayForCurrentState() {
        // Every state except DOWNLOAD_COMPLETE counts as downloading, including UNKNOWN and
        // ONLINE_FILE. In those states only the title is returned.
        boolean isDownloading = this.downloadState != DownloadState.DOWNLOAD_COMPLETE;

        ArrayList<String> list = new ArrayList<>();

        String title = this.title;
        if (StringUtils.isNotEmpty(title)) {
            list.add(title);
        }

        if (!isDownloading) {
            String subtitle = null;
            // Here this class returns false, so appTitle is used only where isContainerApp is
            // overridden.
            if (isContainerApp() && StringUtils.isNotEmpty(appTitle)) {
                subtitle = this.appTitle;
            } else if (StringUtils.isNotEmpty(this.subtitle)) {
                subtitle = this.subtitle;
            }

            if (StringUtils.isNotEmpty(subtitle)) {
                list.add(subtitle);
            }

            String date = this.date != null ? DateFormat.getDateInstance(DateFormat.MEDIUM).format(this.date) : null;
            String speakers = extraSubtitles != null && extraSubtitles.size() > 0 ? extraSubtitles.get(0) : null;

            String dateAndSpeaker = null;
            // Date and speakers are joined with a bullet when both exist. Otherwise whichever is
            // present is used, or nothing.
            if (StringUtils.isNotEmpty(date) && StringUtils.isNotEmpty(speakers)) {
                dateAndSpeaker = String.format("%s \u2022 %s", date, speakers);
            } else if (StringUtils.isNotEmpty(date)) {
                dateAndSpeaker = date;
            } else {
                dateAndSpeaker = speakers;
            }

            if (StringUtils.isNotEmpty(dateAndSpeaker)) {
                list.add(dateAndSpeaker);
            }
        }
        return list;
    }

    protected boolean isPlaying() {
        return MediaItem.getInstance().isItemPlaying(this);
    }

    /**
     * Gets the subtitle string that should be used for this object.
     *
     * @return The subtitle string. Will be <code>null</code> if no subtitle should appear.
     */
    public String getSubtitle() {
        // The fallback order is subtitle, then the long date, then the first extra subtitle.
        // getTextArray uses the long date too, while the state-based rows use the medium date.
        if (StringUtils.isNotEmpty(subtitle)) {
            return subtitle;
        } else if (date != null) {
            return DateFormat.getDateInstance(DateFormat.LONG).format(date);
        } else if (extraSubtitles != null && extraSubtitles.size() > 0) {
            return extraSubtitles.get(0);
        }
        return null;
    }

    /**
     * Returns a string to be displayed in the alternative row based on a given index.
     *
     * @param index The index of the alternative row.
     * @return The text for the row, or <code>null</code> if no row should be shown for this object.
     */
    public String getAlternativeRow(int index) {
        // Returns null when there are no extra subtitles or the index is past the end.
        return extraSubtitles != null && index < extraSubtitles.size() ? extraSubtitles.get(index) : null;
    }

    /**
     * Compares this object with another to see if they represent the same entity.
     *
     * @return <code>true</code> if the two objects represent the same entity, <code>false</code> otherwise.
     */
    public boolean matches(PlaylistItem other) {
        // The same instance always matches. Otherwise equality depends only on the media sets, not
        // on title or download state.
        return this == other || (other != null && MediaSet.compare(this.media, other.media));
    }

    /**
     * This always uses the audio item's images, whatever the video preference.
     * getActiveAlbumArtImages follows the active item instead.
     */
    public ImageSet getAlbumArtImages() {
        ImageSet albumArtImages = null;
        MediaSet mediaSet = getMediaSet();

        MediaSet.MediaItem audioItem = mediaSet.getAudioMediaItem();
        if (audioItem != null) {
            albumArtImages = audioItem.images;
        }

        return albumArtImages;
    }

    public ImageSet getActiveAlbumArtImages() {
        ImageSet images = null;
        MediaSet.MediaItem activeMediaItem = getActiveMediaItem();

        if (activeMediaItem != null) {
            images = activeMediaItem.images;
        }
        return images;
    }

    public URL getAlbumArtUrl() {
        return getAlbumArtUrlForWidth(-1);
    }

    public URL getAlbumArtUrlForWidth(int width) {
        URL url = null;
        ImageSet imageSet = getAlbumArtImages();
        if (imageSet != null) {
            url = imageSet.getOptimalUrl(width, 0, null);
        }

        return url;
    }

    public boolean isDownloadComplete() {
        // Both a path and the COMPLETE state are required. A path left over from another state
        // does not count.
        return StringUtils.isNotEmpty(downloadedFilePath) && downloadState == DownloadState.DOWNLOAD_COMPLETE;
    }

    public void ensureMediaSetHasAtLeastOneItem() {
        // This appends one new item when media is null, empty, or starts with a null entry.
        if (media == null || media.isEmpty() || media.get(0) == null) {
            if (media == null) {
                media = new MediaSet();
            }
            media.add(media.CreateMediaItem());
        }
    }

    public void clearOfflineData() {
        // The state returns to ONLINE_FILE, so getAudioSource goes back to the remote URL. The
        // byte counters are left as they are.
        downloadedFilePath = null;
        if (getAudioMediaItem() != null) {

            // Also clear the path of the downloaded image.
            getAudioMediaItem().imageDownloadPath = null;
        }

        downloadTimeRemaining = -1;
        downloadState = DownloadState.ONLINE_FILE;
    }

    ////////////////////////////////////////////////////////////
    //  Media methods
    ////////////////////////////////////////////////////////////

    public MediaSet.MediaItem getAudioMediaItem() {
        return getMediaSet().getAudioMediaItem();
    }

    public MediaSet.MediaItem getVideoMediaItem() {
        return getMediaSet().getVideoMediaItem();
    }


    public MediaSet.MediaItem getActiveMediaItem() {
        // The choice is cached until resetActiveMediaItem is called, so a change of video
        // preference needs a reset. A null result is not cached and is looked up again next time.
        // The saved-state key is cached separately and is not cleared by the reset.
        if (activeMediaItem == null) {
            activeMediaItem = requestsVideo() ? getVideoMediaItem() : getAudioMediaItem();
        }
        return activeMediaItem;
    }

    public String getAlbumArtSource() {
        String imagePath = getAudioMediaItemImageDownloadPath();
        // A downloaded image path wins over the remote album art URL.
        if (imagePath != null) {
            return imagePath;
        }

        return NetUtil.urlOrDefault(getAlbumArtUrl(), null);
    }

    public String getAudioSource() {
        // The local file is used only once isDownloadComplete holds, otherwise the audio URL is
        // used.
        return isDownloadComplete() ? downloadedFilePath : getAudioUrlString();
    }

    public MediaSet.MediaFormat getActiveMediaItemFormat() {
        MediaSet.MediaItem mediaItem = getActiveMediaItem();
        return mediaItem != null ? mediaItem.format : MediaSet.MediaFormat.UNKNOWN;
    }

    protected boolean requestsVideo() {
        return MediaItem.getInstance().preferVideo;
    }

    public URL getAudioUrl() {
        return getMediaSet().getAudioUrl();
    }

    public URL getVideoUrl() {
        return getMediaSet().getVideoUrl();
    }

    public String getActiveMediaItemSapId() {
        MediaSet.MediaItem mediaItem = getActiveMediaItem();
        return mediaItem != null ? mediaItem.sapId : null;
    }

    public String getActiveMediaItemCustomId() {
        MediaSet.MediaItem mediaItem = getActiveMediaItem();
        return mediaItem != null ? mediaItem.customId : null;
    }

    public String getActiveMediaItemUrlString() {
        MediaSet.MediaItem item = getActiveMediaItem();
        return NetUtil.urlOrDefault(item != null ? item.url : null, null);
    }

    public String getAudioUrlString() {
        return NetUtil.urlOrDefault(getAudioUrl(), null);
    }

    public String getVideoUrlString() {
        return NetUtil.urlOrDefault(getVideoUrl(), null);
    }

    public String getAudioMediaItemImageDownloadPath() {
        MediaSet.MediaItem mediaItem = getAudioMediaItem();
        return mediaItem != null ? mediaItem.imageDownloadPath : null;
    }

    public URL getAudioMediaItemImageDownloadUrl() {
        URL url = null;
        MediaSet.MediaItem item = getAudioMediaItem();
        ImageSet images = item != null ? item.images : null;
        if (images != null) {
            url = images.getOptimalUrl(DeviceUtil.getPreferredImageSize(), DeviceUtil.getPreferredImageSize(), null);
        }
        return url;
    }

    public void showToastUnableToDownload() {
        String header = StringUtils.isNotEmpty(title) ? String.format("\"%s\"", title) : "This audio";
        String error = String.format(getContext().getString(R.string.audioTrackUnableToDownload), header);
        Toast.makeText(getContext(), error, Toast.LENGTH_LONG).show();
    }

    public void cast() {
        // Casting starts at lastPlayedPosition, which is -1 for an item never played.
        CastUtil.castMediaUrl(getActiveMediaItemUrlString(), getCastMediaMetadata(), true, lastPlayedPosition);
    }

    public enum DownloadState {
        UNKNOWN,
        ONLINE_FILE,
        DOWNLOAD_PENDING,
        DOWNLOAD_IN_PROGRESS,
        DOWNLOAD_COMPLETE,
        DOWNLOAD_FAILED,
        DELETED,
    }
}
