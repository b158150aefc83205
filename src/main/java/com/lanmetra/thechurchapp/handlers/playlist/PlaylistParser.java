/*
 * Parses a playlist XML feed into PlaylistItem objects using Android's SAX element listeners,
 * storing them on the PlaylistHandler passed to parse. The song callbacks never create items
 * themselves. Each asks getCurrentItem, which appends an empty item when index has moved past the
 * end of the list, so the first field of a song creates its item and the song's end listener
 * advances index. Link, image, duration and download callbacks write into the item's first
 * MediaSet entry. Parse errors surface as a RuntimeException.
 */
package com.lanmetra.thechurchapp.handlers.playlist;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Log;
import android.util.Xml;

import com.lanmetra.thechurchapp.api.FeedParser;
import com.lanmetra.thechurchapp.dataObjects.Header;
import com.lanmetra.thechurchapp.dataObjects.ImageSet;
import com.lanmetra.thechurchapp.dataObjects.MediaSet;
import com.lanmetra.thechurchapp.handlers.common.ActionHandler;
import com.lanmetra.util.StringUtils;

import java.util.ArrayList;

public class PlaylistParser implements FeedParser
{
    private static final String TAG = "PlaylistParser";

    private static final String DATA  = "data";
    private static final String HEADER = "header";
    private static final String SONGS = "songs";
    private static final String SONG = "song";
    private static final String TITLE = "title";
    private static final String NAME = "name";
    private static final String ARTIST = "artist";
    private static final String LINK = "link";
    private static final String ALBUM_ART = "albumart";
    private static final String DOWNLOADABLE = "downloadable";
    private static final String DURATION = "duration";
    static final String DOUBLE_NAMESPACE = "http://feeds.example/platform/feeds/schemas/double/";

    /**
     * Set by parse; every listener reads and writes the playlist and header through this field.
     */
    private PlaylistHandler playlistHandler = null;
    
    /**
     * Position of the song being filled in playlistHandler.playlist; only the song end listener
     * increments it.
     */
    private int index = 0;
    
    public PlaylistItem getCurrentItem()
    {
    	if (playlistHandler!=null && playlistHandler.playlist!=null)
		{
			// Grows the list by one only when index points just past its end. With an empty list
			// and index 0, size 0 < 1 adds an item and element 0 is returned; later calls for the
			// same song find size 1 and reuse that item.
			if (playlistHandler.playlist.size()<index+1)
				playlistHandler.playlist.add(new PlaylistItem());
			return playlistHandler.playlist.get(index);
		}
		return null;
    }
    
	public String getIdentity()
	{
		return TAG;
	}

	@Override
	public void parse(String xml, ActionHandler actionHandler) {
		// A null handler leaves the parser untouched; a handler that is not a PlaylistHandler
		// fails the cast below with a ClassCastException.
		if (actionHandler==null)
			return;
		playlistHandler = (PlaylistHandler)actionHandler;
		// Replaces any previous list so items from an earlier parse do not remain on the handler.
		playlistHandler.playlist = new ArrayList<PlaylistItem>();
		
		RootElement data = new RootElement(DATA);
        Element header = data.getChild(HEADER);
        Element title = header.getChild(TITLE);
        // requireChild makes the android.sax parser reject a data element without songs; that
        // rejection reaches the catch below.
        Element songs  = data.requireChild(SONGS);
        Element song = songs.getChild(SONG);
        // A song without a name element is likewise rejected.
        Element name = song.requireChild(NAME);
        Element artist = song.getChild(ARTIST);
        Element link = song.getChild(LINK);
        Element albumArt = song.getChild(ALBUM_ART);
        // Same local name as albumArt but in DOUBLE_NAMESPACE; both listeners replace the
        // ImageSet, so whichever element closes later supplies the image.
        Element albumArtdouble = song.getChild(DOUBLE_NAMESPACE, ALBUM_ART);
		Element duration = song.getChild(DURATION);
		Element downloadable = song.getChild(DOWNLOADABLE);
        
        title.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
            	// A new Header is built for each title element, so a later title replaces an
            	// earlier one.
            	playlistHandler.header = new Header();
            	playlistHandler.header.title = body;
            }
        });
        
        name.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
            	getCurrentItem().title = StringUtils.parseText(TAG, body);
            }
        });
        
        artist.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
            	getCurrentItem().subtitle = StringUtils.parseString(TAG, body);
            }
        });
        
        link.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
            	// Called before each media.get(0) access so the first media entry is there to
            	// write into.
            	getCurrentItem().ensureMediaSetHasAtLeastOneItem();
            	getCurrentItem().media.get(0).url = StringUtils.parseUrl(TAG, body);
            	getCurrentItem().media.get(0).format = MediaSet.MediaFormat.AUDIO;
            }
        });
        
        albumArt.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
            	getCurrentItem().ensureMediaSetHasAtLeastOneItem();
            	getCurrentItem().media.get(0).images = new ImageSet();
            	getCurrentItem().media.get(0).images.addItem(StringUtils.parseUrl(TAG, body), 0, null);
            }
        });
        
        albumArtdouble.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
            	getCurrentItem().ensureMediaSetHasAtLeastOneItem();
            	getCurrentItem().media.get(0).images = new ImageSet();
            	getCurrentItem().media.get(0).images.addItem(StringUtils.parseUrl(TAG, body), 0, null);
            }
        });
        
        duration.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
            	getCurrentItem().ensureMediaSetHasAtLeastOneItem();            	
                getCurrentItem().media.get(0).duration = StringUtils.parseDouble(TAG, body);
            }
        });
        
        downloadable.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
            	// Empty text is ignored; otherwise Boolean.parseBoolean yields true only for
            	// "true" in any letter case, so "yes" or "1" set false.
            	if(StringUtils.isNotEmpty(body))
                {
                	getCurrentItem().ensureMediaSetHasAtLeastOneItem();
                    getCurrentItem().media.get(0).downloadable = Boolean.parseBoolean(body);
                }
            }
        });
        
        // at the end of this song, index++
		song.setEndElementListener(new EndElementListener(){
			public void end() {
				// Each finished song is marked as an online file before index moves on, so the
				// next song's first field creates a new item.
				getCurrentItem().downloadState = PlaylistItem.DownloadState.ONLINE_FILE;
				Log.i(TAG, "Finished parsing item: "+getCurrentItem().title);
				index++;
			}
		});

        try {
            Xml.parse(xml, data.getContentHandler());
            Log.i(TAG, "Parsed");
        }
        catch (Exception e) {
            // Parse and listener failures, including a missing required element, are rethrown
            // unchecked with the original as cause.
            throw new RuntimeException(e);
        }        
	}

}
