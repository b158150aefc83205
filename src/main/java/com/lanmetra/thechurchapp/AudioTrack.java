/*
 * Holds one audio item's metadata plus its remote URL and local file path, and converts it to and
 * from a small XML string for storage. serialize writes each field URL-encoded in its own element,
 * turning nulls into empty text; deserialize registers android.sax end-text listeners that decode
 * each element into a fresh track, and returns null if parsing throws. duration is not written, so
 * a round-tripped track has 0.0. getDownloadedFilePath reports a path only while the download
 * manager confirms the file exists, and matches compares tracks by their audio URL string.
 */
package com.lanmetra.thechurchapp;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Log;
import android.util.Xml;

import com.lanmetra.util.ParseUtil;

import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class AudioTrack {

	public String title;
	public String artist;
	public URL albumArtUrl;
	public double duration;
	/**
	 * Written in list order; a null entry is stored as empty text.
	 */
	public List<String> alternativeRows;
	/**
	 * Its string form is the track's identity for matches and for the download manager's keys.
	 */
	private URL audioUrl;
	private String downloadedFilePath;
	public int lastPlayedPosition = 0;
	
	private static final String TAG = "AudioTrack";
	
	public static String serialize(AudioTrack audioTrack) {
		final StringBuffer sb = new StringBuffer();

		final String titleToUse = (audioTrack.title == null ? "" : audioTrack.title);
		final String artistToUse = (audioTrack.artist == null ? "" : audioTrack.artist);
		final String albumArtUrlToUse = (audioTrack.albumArtUrl == null ? "" : audioTrack.albumArtUrl.toString());
		final String audioUrlToUse = (audioTrack.audioUrl == null ? "" : audioTrack.audioUrl.toString());
		final String downloadedFilePathToUse = (audioTrack.downloadedFilePath == null ? "" : audioTrack.downloadedFilePath);
		final String lastPlayedPositionToUse = Integer.toString(audioTrack.lastPlayedPosition);
		
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		sb.append("<audioTrack>");
		// URL-encoding keeps markup characters out of the XML; for example "A & B" is written as
		// "A+%26+B" and decoded back on read.
		sb.append("<title>").append(URLEncoder.encode(titleToUse)).append("</title>");
		sb.append("<artist>").append(URLEncoder.encode(artistToUse)).append("</artist>");
		sb.append("<albumArtUrl>").append(URLEncoder.encode(albumArtUrlToUse)).append("</albumArtUrl>");
		sb.append("<audioUrl>").append(URLEncoder.encode(audioUrlToUse)).append("</audioUrl>");
		sb.append("<downloadedFilePath>").append(URLEncoder.encode(downloadedFilePathToUse)).append("</downloadedFilePath>");
		// A position such as 1500 passes through encoding unchanged as "1500".
		sb.append("<lastPlayedPosition>").append(URLEncoder.encode(lastPlayedPositionToUse)).append("</lastPlayedPosition>");
		sb.append("<alternativeRows>");
		
		// A null list still yields an empty alternativeRows element, which reads back as an empty
		// list rather than null.
		if (audioTrack.alternativeRows != null) {
			for (int i = 0; i < audioTrack.alternativeRows.size(); i++) {
			    final String alternativeRowString = audioTrack.alternativeRows.get(i);
			    final String alternativeRowStringToUse = (alternativeRowString == null ? "" : alternativeRowString);
				sb.append("<alternativeRow>").append(URLEncoder.encode(alternativeRowStringToUse)).append("</alternativeRow>");
			}	
		}
		
		sb.append("</alternativeRows>");
		sb.append("</audioTrack>");
		
		return sb.toString();
	}

	public static AudioTrack deserialize(String audioTrackString) {
		AudioTrack audioTrackToReturn = new AudioTrack();
		final List<String> alternativeRows = new ArrayList<String>();

		final RootElement root = new RootElement("audioTrack");
		// requireChild makes the parse fail when alternativeRows is absent, so deserialize then
		// returns null.
		final Element alternativeRowsListElement = root.requireChild("alternativeRows");

		// Final alias for the listeners; audioTrackToReturn stays non-final so the catch can set
		// it to null.
		final AudioTrack audioTrack = audioTrackToReturn;
		
		root.getChild("title").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				audioTrack.title = URLDecoder.decode(body);
			}
		});
		
		root.getChild("artist").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				audioTrack.artist = URLDecoder.decode(body);
			}
		});
		
		root.getChild("albumArtUrl").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				try {
					// Any exception here is swallowed, leaving albumArtUrl null while the other
					// fields still load.
					audioTrack.albumArtUrl = ParseUtil.optionalUrl(TAG, URLDecoder.decode(body));
				}
				catch (Exception e) {
				}
			}
		});
		
		root.getChild("audioUrl").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				try {
					audioTrack.audioUrl = ParseUtil.optionalUrl(TAG, URLDecoder.decode(body));
				}
				catch (Exception e) {
				}
			}
		});
		
		root.getChild("downloadedFilePath").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				audioTrack.downloadedFilePath = URLDecoder.decode(body);
			}
		});
		
		root.getChild("lastPlayedPosition").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				// A non-numeric body throws during the parse, and the catch around Xml.parse turns
				// that into a null result.
				audioTrack.lastPlayedPosition = new Integer(URLDecoder.decode(body));
			}
		});
		
		alternativeRowsListElement.getChild("alternativeRow").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				alternativeRows.add(URLDecoder.decode(body));
			}
		});
		
		try {
			Xml.parse(audioTrackString, root.getContentHandler());
			// The collected rows are attached only after a successful parse.
			audioTrackToReturn.alternativeRows = alternativeRows;
		} catch (Exception e) {
			Log.d(TAG, "Deserialize Error: " + e);
			audioTrackToReturn = null;
		}

		return audioTrackToReturn;
	}
	
	/**
	 * Shallow copy: the alternativeRows list and URL objects are shared, so changing the list
	 * changes it in both tracks.
	 */
	public AudioTrack copy() {
		AudioTrack toReturn = new AudioTrack();
		toReturn.title = this.title;
		toReturn.artist = this.artist;
		toReturn.alternativeRows = this.alternativeRows;
		toReturn.albumArtUrl = this.albumArtUrl;
		toReturn.audioUrl = this.audioUrl;
		toReturn.duration = this.duration;
		toReturn.downloadedFilePath = this.downloadedFilePath;
		toReturn.lastPlayedPosition = this.lastPlayedPosition;
		return toReturn;
	}
	
	/**
	 * Returns every field, duration included, to the values a new instance starts with.
	 */
	public void reuse() {
		this.title = null;
		this.artist = null;
		this.alternativeRows = null;
		this.albumArtUrl = null;
		this.audioUrl = null;
		this.duration = 0.0;
		this.downloadedFilePath = null;
		this.lastPlayedPosition = 0;
	}
	
	public boolean matches(AudioTrack track) {
		// False when this track has no audio URL; track must be non-null because its
		// getAudioSource is called.
		return (this.audioUrl != null && this.getAudioSource().equals(track.getAudioSource()));
	}
	
	public String printDuration() {
		//TODO: Implement
		return "finish";
	}

	public void setAudioUrl(URL audioUrl) {
		this.audioUrl = audioUrl;
	}
	
	public String getAudioSource() {
		return audioUrl != null ? audioUrl.toString() : null;
	}
	
	public void setDownloadedFilePath(String filePath) {
		this.downloadedFilePath = filePath;
	}
	
	public String getDownloadedFilePath() {
		// Never null: gives "" when no path is set or the download manager no longer finds the
		// file.
		return (downloadedFilePath != null && AudioTrackDownloadManager.getInstance().downloadAlreadyExists(downloadedFilePath)) ? downloadedFilePath : "";
	}
	
	public NavigationHandler getHandler() {
		// Handler of type "audio" that points at this track's audio URL.
		final NavigationHandler toReturn = new NavigationHandler("audio", this.audioUrl);
		return toReturn;
	}
}
