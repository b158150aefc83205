/*
 * Converts playlists between stored forms and relocates their files. Legacy XML is read in two
 * passes: a DOM parse finds each audioTrack element, and each one is written back to a string and
 * parsed again with SAX listeners into a PlaylistItem. Tracks that fail this are dropped. JSON
 * reading and writing share a Gson builder limited to @Expose fields, and reading adds an action
 * adapter. The legacy storage helpers look for files by bare name in up to two external storage
 * directories, move them into the download manager's AudioTrack directory and save the library
 * state after each move.
 */
package com.lanmetra.thechurchapp.handlers.playlist;

import android.os.Environment;
import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Log;
import android.util.Xml;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.reflect.TypeToken;
import com.lanmetra.thechurchapp.api.PlayTrackingData;
import com.lanmetra.thechurchapp.dataObjects.ImageSet;
import com.lanmetra.thechurchapp.dataObjects.MediaSet;
import com.lanmetra.thechurchapp.handlers.common.DateTypeAdapter;
import com.lanmetra.thechurchapp.handlers.common.ActionTypeAdapter;
import com.lanmetra.thechurchapp.handlers.common.UriTypeAdapter;
import com.lanmetra.thechurchapp.handlers.common.UrlTypeAdapter;
import com.lanmetra.util.XmlUtil;
import com.lanmetra.util.http.DownloadManager;
import com.lanmetra.util.AssetUtil;
import com.lanmetra.util.StringUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PlaylistUtil
{
    /**
     * Path under external storage; getLegacyDirectoryRoot appends PlaylistItem's simple name and a
     * slash to it.
     */
    private static final String LEGACY_DIR_ROOT = "/Android/data/examplevendor/media/";
    private static final String TAG = "PlaylistUtil";

    // From serialized XML - legacy constants
    public static final String SERIALIZED_ROOT_ELEMENT = "audioTrack";

    /**
     * Deserialize legacy playlist items that were serialized to XML (before gson)
     */
    public static ArrayList<PlaylistItem> deserializePlaylistFromLegacyXML(String serializedXml)
    {
        ArrayList<PlaylistItem> playlist = new ArrayList<PlaylistItem>();

        // Empty or unparsable input gives a null document and so an empty list, never null.
        Document document = getDocumentFromXml(serializedXml);
        if (document == null)
        {
            Log.d(TAG, "There are no audio items to deserialize");
            return playlist;
        }

        NodeList nodeList = document.getElementsByTagName(SERIALIZED_ROOT_ELEMENT);
        // getElementsByTagName finds audioTrack elements at any depth in document order, so the
        // result keeps the stored order.
        for (int i = 0; i < nodeList.getLength(); i++)
        {
            Node node = nodeList.item(i);
            // Each track becomes its own XML string so the SAX reader can parse it alone; a track
            // that fails returns null and is skipped without affecting the others.
            String serializedAudioTrack = XmlUtil.nodeToString(node);
            PlaylistItem currentitem = deserializePlaylistItemFromLegacyXML(serializedAudioTrack);
            if (currentitem != null)
                playlist.add(currentitem);
        }
        return playlist;
    }

    /**
     * Deserialize static constants
     */
    private static final String APP_TITLE = "appTitle";
    private static final String TITLE = "title";
    /**
     * The item's subtitle is read from the artist element.
     */
    private static final String SUBTITLE = "artist";
    private static final String ALBUM_ART_URL = "albumArtUrl";
    private static final String ALBUM_ART_DOWNLOAD_PATH = "albumArtFilePath";
    private static final String AUDIO_MEDIA_ITEM_URL = "audioUrl";
    private static final String DOWNLOADED_FILE_PATH = "downloadedFilePath";
    private static final String DATE = "date";
    private static final String DURATION = "duration";
    private static final String LASTPLAYED = "lastPlayedPosition";
    private static final String SAP_ID = "sapId";
    private static final String PLAY_TRACKING_DATA = "playTrackingData";
    private static final String DOWNLOADABLE = "downloadable";
    private static final String DOWNLOAD_STATE = "downloadState";
    private static final String ALTERNATIVE_ROWS = "alternativeRows";
    private static final String ALTERNATIVE_ROW = "alternativeRow";

    /**
     * Actually deserializes the item as PlaylistItem.
     */
    private static PlaylistItem deserializePlaylistItemFromLegacyXML(String serializedAudioTrack)
    {
        // Null and empty input give null, which the caller skips.
        if (!StringUtils.isNotEmpty(serializedAudioTrack))
            return null;

        // Prepend the xml declaration
        serializedAudioTrack = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + serializedAudioTrack;

        final PlaylistItem item = new PlaylistItem();
        // Collects alternativeRow texts in order; they are assigned to extraSubtitles only after
        // the parse succeeds.
        final ArrayList<String> rows = new ArrayList<String>();

        RootElement root = new RootElement(SERIALIZED_ROOT_ELEMENT);
        // requireChild makes the parse fail when an audioTrack has no alternativeRows element, so
        // such a track yields null.
        Element alternativeRows = root.requireChild(ALTERNATIVE_ROWS);

        root.getChild(APP_TITLE).setEndTextElementListener(new EndTextElementListener()
        {
            public void end(String body)
            {
                // Values are URL-decoded with the single-argument URLDecoder.decode, which turns
                // '+' into a space and %XX sequences into characters.
                item.appTitle = URLDecoder.decode(body);
            }
        });
        root.getChild(TITLE).setEndTextElementListener(new EndTextElementListener()
        {
            public void end(String body)
            {
                item.title = URLDecoder.decode(body);
            }
        });
        root.getChild(SUBTITLE).setEndTextElementListener(new EndTextElementListener()
        {
            public void end(String body)
            {
                item.subtitle = URLDecoder.decode(body);
            }
        });
        root.getChild(ALBUM_ART_URL).setEndTextElementListener(new EndTextElementListener()
        {

            @Override
            public void end(String body)
            {
                // Errors here, such as a malformed URL, are swallowed so a bad image link leaves
                // the rest of the item intact; an existing ImageSet is kept and added to rather
                // than replaced.
                try
                {
                    item.ensureMediaSetHasAtLeastOneItem();
                    if(item.media.get(0).images == null)
                    {
                        item.media.get(0).images = new ImageSet();
                    }
                    item.media.get(0).images.addItem(StringUtils.parseUrl(TAG, URLDecoder.decode(body)), 0, null);
                }

                catch (Exception e)
                {

                }
            }
        });

        root.getChild(ALBUM_ART_DOWNLOAD_PATH).setEndTextElementListener(new EndTextElementListener()
        {

            @Override
            public void end(String body)
            {
                item.ensureMediaSetHasAtLeastOneItem();
                item.media.get(0).imageDownloadPath = StringUtils.parseString(TAG, URLDecoder.decode(body));
            }
        });

        root.getChild(AUDIO_MEDIA_ITEM_URL).setEndTextElementListener(new EndTextElementListener()
        {
            public void end(String body)
            {
                // Failures are swallowed, leaving the media URL and format unset instead of
                // rejecting the track.
                try {
                	item.ensureMediaSetHasAtLeastOneItem();
                    item.media.get(0).url = StringUtils.parseUrl(TAG, URLDecoder.decode(body));
                    item.media.get(0).format = MediaSet.MediaFormat.AUDIO;
                }
                catch (Exception e)
                {

                }
            }
        });
        root.getChild(DOWNLOADED_FILE_PATH).setEndTextElementListener(new EndTextElementListener()
        {
            public void end(String body)
            {
                item.downloadedFilePath = URLDecoder.decode(body);
            }
        });
        root.getChild(DATE).setEndTextElementListener(new EndTextElementListener()
        {
            public void end(String body)
            {
                // The text is a millisecond count since the epoch; empty text gives null, while
                // non-numeric text throws and drops the whole track.
                item.date = StringUtils.isNotEmpty(body) ? new Date(new Long(URLDecoder.decode(body))) : null;
            }
        });
        root.getChild(DURATION).setEndTextElementListener(new EndTextElementListener()
        {
            public void end(String body)
            {
                item.ensureMediaSetHasAtLeastOneItem();
                // Non-numeric text throws NumberFormatException, which ends the parse and drops
                // the track; lastPlayedPosition below behaves the same way.
                item.media.get(0).duration = new Double(URLDecoder.decode(body));
            }
        });
        root.getChild(LASTPLAYED).setEndTextElementListener(new EndTextElementListener()
        {
            public void end(String body)
            {
                item.lastPlayedPosition = new Integer(URLDecoder.decode(body));
            }
        });

        root.getChild(DOWNLOADABLE).setEndTextElementListener(new EndTextElementListener()
        {
            public void end(String body)
            {
                item.ensureMediaSetHasAtLeastOneItem();
                item.media.get(0).downloadable = Boolean.parseBoolean(URLDecoder.decode(body));
            }
        });
        root.getChild(DOWNLOAD_STATE).setEndTextElementListener(new EndTextElementListener()
        {

            @Override
            public void end(String body)
            {
                // valueOf needs an exact constant name; any other text throws and the track is
                // dropped.
                item.downloadState = PlaylistItem.DownloadState.valueOf(URLDecoder.decode(body));
            }
        });

        root.getChild(PLAY_TRACKING_DATA).setEndTextElementListener(new EndTextElementListener()
        {
            @Override
            public void end(String body)
            {
                // Unlike the other fields, this body is passed to fromJson without URL-decoding.
                item.playTrackingData = PlayTrackingData.fromJson(body);
            }
        });

        root.getChild(SAP_ID).setEndTextElementListener(new EndTextElementListener()
        {
            @Override
            public void end(String body)
            {
                item.ensureMediaSetHasAtLeastOneItem();
                item.media.get(0).sapId = URLDecoder.decode(body);
            }
        });

        alternativeRows.getChild(ALTERNATIVE_ROW).setEndTextElementListener(new EndTextElementListener()
        {

            @Override
            public void end(String body)
            {
                rows.add(URLDecoder.decode(body));
            }
        });

        try
        {
            // Exceptions thrown by the listeners come out of this call and land in the catch
            // below.
            Xml.parse(serializedAudioTrack, root.getContentHandler());
            item.extraSubtitles = rows;
            // If the state is still UNKNOWN after parsing, a non-empty downloaded file path marks
            // the track as fully downloaded; without a path it stays UNKNOWN.
            if (item.downloadState == PlaylistItem.DownloadState.UNKNOWN)
            {
                // Attempt to auto-detect.
                if (StringUtils.isNotEmpty(item.downloadedFilePath))
                    item.downloadState = PlaylistItem.DownloadState.DOWNLOAD_COMPLETE;
            }
        }
        catch (Exception e)
        {
            Log.d(TAG, "Deserialize Error: " + e);
            // Any failure drops the whole track, discarding the values already set on item.
            return null;
        }
        return item;
    }

    /**
     * Compare the playlists item by item for equality
     */
    public static boolean comparePlaylist(List<PlaylistItem> list1, List<PlaylistItem> list2)
    {
        // first check that it's not the same item
        if (list1 == list2)
            return true;

        // then check that both are valid and the same size
        if (list1 == null || list2 == null || list1.size() != list2.size())
            return false;

        // finally check each item
        for (int i = 0; i < list1.size(); i++)
        {
            // The comparison is positional: the same items in a different order make the lists
            // unequal.
            if (!list1.get(i).matches(list2.get(i)))
                return false;
        }

        // if all items are the same, list are equal
        return true;
    }

    private static Document getDocumentFromXml(String xmlString)
    {
        Document document = null;
        try
        {
            document = XmlUtil.parseDocument(xmlString);
        }
        catch (Exception ex)
        {
            // The failure is only logged; the caller receives null and treats it as nothing to
            // deserialize.
            Log.e(TAG, ex.toString());
        }
        return document;
    }

    /**
     * Returns a gBuilder for the playlist that will appropriately deserialize the object
     */
    public static GsonBuilder getGsonBuilderForPlaylist()
    {
        //CAPTURE TYPE
        Type listOfPlaylistItemType = new TypeToken<ArrayList<PlaylistItem>>() {}.getType(); 

        // Gson capable of deserializing PlaylistItem
        return new GsonBuilder() // CAPTURE FULL TYPE
            .excludeFieldsWithoutExposeAnnotation()
            .registerTypeAdapter(listOfPlaylistItemType, new InstanceCreator<ArrayList<PlaylistItem>>()
            {
                // Gives Gson a fresh empty ArrayList to fill whenever it reads the captured
                // ArrayList<PlaylistItem> type.
                @Override
                public ArrayList<PlaylistItem> createInstance(Type type)
                {
                    return new ArrayList<PlaylistItem>();
                }
            })
            .registerTypeAdapterFactory(DateTypeAdapter.FACTORY)
            .registerTypeAdapterFactory(UriTypeAdapter.FACTORY)
            .registerTypeAdapterFactory(UrlTypeAdapter.FACTORY);
    }

    /**
     * Returns the legacy directories that stored the content for Library.
     */
    public static List<File> getLegacyDirectories()
    {
        // The base legacy directory comes first, then its fixed-name subdirectory; each is added
        // only if it exists, so the list may be empty.
        List<File> dirs = new ArrayList<File>();
        //Get Roots
        File root = getLegacyDirectoryRoot();
        if (root != null)
            dirs.add(root);

        root = getLegacyDirectoryWithFriendlyName();
        if (root != null)
            dirs.add(root);

        return dirs;
    }

    private static File getLegacyDirectoryRoot()
    {
        // The regex strips everything through the last dot of the qualified class name, leaving
        // PlaylistItem, so the path is LEGACY_DIR_ROOT + "PlaylistItem/".
        String dir = String.format("%s%s/", LEGACY_DIR_ROOT, PlaylistItem.class.getName().replaceAll(".*\\.", ""));
        File root = Environment.getExternalStorageDirectory();
        root = new File(root, dir);
        return root.exists() ? root : null;
    }

    /**
     * Legacy directory whose files still need to be moved over to the new directory.
     */
    public static File getLegacyDirectoryWithFriendlyName()
    {
        File root = getLegacyDirectoryRoot();
        // The subdirectory sits under the legacy root and is returned only when it exists.
        root = new File(root, "SampleChurch");
        return root.exists() ? root : null;
    }

    /**
     * Finds the file associated with the fn in the legacy directories.
     *
     * @param fn - The filename, or a file's absolute path
     * @return - The absolute path of the file in the legacy directory, or null if none exists.
     */
    private static String getLegacyFilePath(String fn)
    {
        //Input String could be just a file name, or a file's absolute path
        fn = fn != null ? new File(fn).getName() : null;
        // Only the last path segment is kept, e.g. "/old/dir/track.mp3" becomes "track.mp3"; a
        // null or empty name gives null.
        if (StringUtils.isNullOrEmpty(fn))
            return null;

        // Directories are tried in getLegacyDirectories order, and the first one holding the file
        // wins.
        for (File dir : getLegacyDirectories())
        {
            String path = String.format("%s/%s", dir.getAbsolutePath(), fn);
            if (AssetUtil.fileExists(path))
                return path;
        }
        return null;
    }

    /**
     * Returns true if the item's downloaded file or image is found in a legacy directory.
     *
     * @param item
     */
    public static boolean hasLegacyFilePaths(PlaylistItem item)
    {
        // True when either the downloaded audio file or the image download path resolves to a file
        // in a legacy directory.
        return getLegacyFilePath(item.downloadedFilePath) != null || getLegacyFilePath(item.getAudioMediaItemImageDownloadPath()) != null;
    }

    /**
     * Attempts to locate the legacy file paths for the item, and moves them to the current directory.
     *
     * @param item
     */
    public static void migrateLegacyFilePaths(PlaylistItem item)
    {
        String newPath, fullLegacyPath;
        // Both the audio file and the image move into this same AudioTrack download directory.
        String newParent = DownloadManager.getDirectoryPath("AudioTrack");

        // For the downloaded file first
        fullLegacyPath = getLegacyFilePath(item.downloadedFilePath);
        if (fullLegacyPath != null)
        {
            newPath = AssetUtil.moveFile(fullLegacyPath, newParent);
            // A null result from moveFile leaves the stored path unchanged. Each successful move
            // saves library state at once, so a failure on the image still keeps the audio move.
            if (newPath != null)
            {
                item.downloadedFilePath = newPath;
                PlaylistLibrary.saveState();
            }
        }
        // For the media item's image next
        fullLegacyPath = getLegacyFilePath(item.getAudioMediaItemImageDownloadPath());
        if (fullLegacyPath != null)
        {
            newPath = AssetUtil.moveFile(fullLegacyPath, newParent);
            // The new image path is written to the audio media item, so it is recorded only when
            // that item exists.
            if (newPath != null && item.getAudioMediaItem()!=null)
            {
                item.getAudioMediaItem().imageDownloadPath = newPath;
                PlaylistLibrary.saveState();
            }
        }
    }

    @SuppressWarnings("unchecked")
	public static ArrayList<PlaylistItem> playlistFromJson(String json)
    {
        // Stays null when deserialization throws, so callers get null rather than an empty list
        // for bad JSON.
        ArrayList<PlaylistItem> list = null;
        
        //CAPTURE
        Type listOfPlaylistItemType = new TypeToken<ArrayList<PlaylistItem>>() {}.getType();  
        
        try
        {
            // Reading adds the action adapter on top of the shared builder; playlistToJson uses
            // the shared builder as it is.
            Gson gson = getGsonBuilderForPlaylist() // CAPTURE FULL TYPE
                    .registerTypeAdapterFactory(ActionTypeAdapter.FACTORY)
                    .create();
            list = (ArrayList<PlaylistItem>) gson.fromJson(json, listOfPlaylistItemType);
        }
        catch (Exception ex)
        {
            Log.e(TAG, "Error: " + ex.toString());

        }

        return list;
    }

    public static String playlistToJson(List<PlaylistItem> playlist)
    {
        // Serialization failures return an empty string rather than null.
        String ret = "";
        try
        {
            Gson gson = getGsonBuilderForPlaylist().create();
            String json = gson.toJson(playlist);
            ret = json != null ? json : ret;
        }
        catch (Exception ex)
        {
            Log.e(TAG, "Error: " + ex.toString());
        }
        return ret;
    }
}
