package com.lanmetra.thechurchapp;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Log;
import android.util.Xml;

import com.lanmetra.util.NamedList;
import com.lanmetra.util.ParseUtil;

import java.util.ArrayList;

public class AudioParser {  
	
	private final static String TAG = "AudioParser";
	// root
	private final static String DATA = "data";
	
	// structure
	private final static String HEADER = "header";
	private final static String TITLE = "title";
		
	// list
	private final static String SONGS = "songs";
	private final static String SONG = "song";
	private final static String NAME = "name";
	private final static String ARTIST = "artist";
	private final static String LINK = "link";
	private final static String ALBUM_ART = "albumart";
	private final static String DURATION = "duration";
	
	final static String DOUBLE_NAMESPACE = "http://dashboard.thechurchapp.org/platform/feeds/schemas/double/";
	
	public String getIdentity() {
		return TAG;
	}
	
	public NamedList<AudioTrack> parse(String xml) {
		final NamedList<AudioTrack> playlist = new NamedList<AudioTrack>();
		playlist.setList(new ArrayList<AudioTrack>());
		final AudioTrack currentSong = new AudioTrack();
		
		RootElement root = new RootElement(DATA);

		Element header = root.getChild(HEADER);
		Element songs = root.requireChild(SONGS);
		Element song = songs.getChild(SONG);
		
		header.getChild(TITLE).setEndTextElementListener(new EndTextElementListener() {			
			public void end(String body) {
				playlist.setName(body);
			}
		});
		
		song.requireChild(NAME).setEndTextElementListener(new EndTextElementListener() {			
			public void end(String body) {
				currentSong.title = ParseUtil.requiredString(TAG, body);
			}
		});
		song.getChild(ARTIST).setEndTextElementListener(new EndTextElementListener() {			
			public void end(String body) {
				currentSong.artist = ParseUtil.optionalString(TAG, body);
			}
		});
		song.getChild(LINK).setEndTextElementListener(new EndTextElementListener() {			
			public void end(String body) {
				currentSong.setAudioUrl(ParseUtil.optionalUrl(TAG, body));
			}
		});
		song.getChild(ALBUM_ART).setEndTextElementListener(new EndTextElementListener() {			
			public void end(String body) {
				currentSong.albumArtUrl = ParseUtil.optionalUrl(TAG, body);
			}
		});
		song.getChild(DOUBLE_NAMESPACE, ALBUM_ART).setEndTextElementListener(new EndTextElementListener() {			
			public void end(String body) {
				currentSong.albumArtUrl = ParseUtil.optionalUrl(TAG, body);
			}
		});
		song.getChild(DURATION).setEndTextElementListener(new EndTextElementListener() {			
			public void end(String body) {
				currentSong.duration = ParseUtil.optionalNumber(TAG, body);
			}
		});
		
		final AudioParser parser = this;
		song.setEndElementListener(new EndElementListener() {			
			public void end() {
				String localFilePath = parser.getLocalFilePath(currentSong);
				currentSong.setDownloadedFilePath(localFilePath);
				playlist.getList().add(currentSong.copy());
				Log.i(TAG, "Added to playlist: " + currentSong.title);
				currentSong.reuse();
			}
		});
		
		try {
			Xml.parse(xml, root.getContentHandler());
			Log.i(TAG, "Parsed");
			return playlist;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		
	}
	
	private String getLocalFilePath(AudioTrack audioTrack) {
		AudioTrackDownloadManager atdm = AudioTrackDownloadManager.getInstance();
		AudioTrack cachedAudioTrack = atdm.getDownloadedAudioTrack(audioTrack);
		return cachedAudioTrack != null ? cachedAudioTrack.getDownloadedFilePath() : "";
	}
}
