/*
 * Holds the data for one media entry (text, image and video sources, audio URL, optional
 * live-event dates and button lists) and answers questions about it. copy and getAudioTrack build
 * new objects from these fields, and the playability and live-event checks read the fields
 * together with the current time.
 */
package com.lanmetra.thechurchapp;

import com.lanmetra.util.ImageResourceSet;
import com.lanmetra.util.NetworkUtil;
import com.lanmetra.util.VideoResourceSet;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/*
 * Class to store details for a media file
 */
public class MediaDetail {
	public String title, subtitle, description, streamingVideo;
	public ImageResourceSet image, albumArt;
	private URL audioUrl;
	public VideoResourceSet video;
	public List<String> alternativeRows;
	public Date startDate, endDate;
	public double duration;
	public Sharing sharing;
	public List<NavigationItem> preButtons, postButtons;
	public String headerTitle;
	
	/**
	 * Resource sets and lists start non-null so callers can fill them at once, while text fields,
	 * dates, sharing and the audio URL start null.
	 */
	public MediaDetail(){
		image = new ImageResourceSet();
		albumArt = new ImageResourceSet();
		video = new VideoResourceSet();
		alternativeRows = new ArrayList<String>();
		preButtons = new ArrayList<NavigationItem>();
		postButtons = new ArrayList<NavigationItem>();
	}
	
	public MediaDetail copy(){
		// This is a shallow copy: the resource sets and lists are shared by reference, so adding a
		// row or button through either object shows in both.
		MediaDetail mediaDetail = new MediaDetail();
		mediaDetail.title = this.title;
		mediaDetail.headerTitle = this.headerTitle;
		mediaDetail.subtitle = this.subtitle;
		mediaDetail.description = this.description;
		mediaDetail.image = this.image;
		mediaDetail.albumArt = this.albumArt; 
		mediaDetail.alternativeRows = this.alternativeRows;
		mediaDetail.setAudioUrl(this.getAudioUrl());
		mediaDetail.video = this.video;
		mediaDetail.streamingVideo = this.streamingVideo;
		mediaDetail.startDate = this.startDate;
		mediaDetail.endDate = this.endDate;
		mediaDetail.duration = this.duration;
		mediaDetail.sharing = this.sharing;
		mediaDetail.preButtons = this.preButtons;
		mediaDetail.postButtons = this.postButtons;
		return mediaDetail;
	}
	
	public AudioTrack getAudioTrack(){
		AudioTrack at = new AudioTrack();
		at.title = this.title;
		// The subtitle becomes the track's artist, and the album art URL is the one the resource
		// set picks for this device.
		at.artist = this.subtitle;
		at.alternativeRows = this.alternativeRows;
		at.albumArtUrl = this.albumArt.getDeviceRelevantUrl();
		at.setAudioUrl(this.getAudioUrl());
		at.duration = this.duration;
		
		return at;
	}
	
	public boolean hasPlayableVideoUrl(){
		boolean playable = true;
		// Streaming video, or a video set already known to be compliant, counts as playable.
		// Otherwise the extension decides: "mp4", "3gp", "m4v" or an empty extension pass, and
		// null or any other extension, such as "mov", fails.
		if(!hasStreamingVideo() && !video.isKnownAndroidCompliant()){
			String extension = NetworkUtil.getFileExtension(getVideoUrl());
			playable = false;
			if(extension == null) playable = false;
			else if(extension.equals("mp4")) playable = true;
			else if(extension.equals("3gp")) playable = true;
			else if(extension.equals("")) playable = true;
			else if(extension.equals("m4v")) playable = true;
		}
		return playable;
	}
	
	public boolean hasStreamingVideo(){
		return (streamingVideo != null); 
	}
	
	public boolean hasPlayableAudioUrl(){
		return true;
	}
	
	public String printDuration(){
		return "finish";
	}
	
	public boolean isLiveEvent(){
		return startDate != null && endDate != null;
	}
	
	public boolean isFutureLiveEvent(){
		Date now = new Date();
		return isLiveEvent() && (now.compareTo(startDate) < 0);
	}
	
	public boolean isPastLiveEvent(){
		Date now = new Date();
		return isLiveEvent() && (now.compareTo(endDate) > 0);
	}
	
	public boolean isInProgress(){
		Date now = new Date();
		// Both comparisons are strict, so at exactly startDate or endDate the event is not in
		// progress, and at exactly startDate it is not a future event either.
		return isLiveEvent() 	&&
			(now.compareTo(startDate) > 0) &&
			(now.compareTo(endDate) < 0);
	}
	
	public boolean isConcluded(){
		Date now = new Date();
		// Unlike isPastLiveEvent, only endDate is needed here, so an entry with an end date but no
		// start date can be concluded without being a live event.
		return (endDate != null && now.compareTo(endDate) > 0);
	}
	
	public URL getVideoUrl(){
		URL vurl = video.getDeviceRelevantUrl();
		return vurl;
	}
	
	public String getStreamingVideoUrl(){
		return this.streamingVideo;
	}

	public URL getAudioUrl() {
		return audioUrl;
	}

	public void setAudioUrl(URL audioUrl) {
		this.audioUrl = audioUrl;
	}
	
	public String getImageSource(){
		String source = null;
		URL imgUrl = image.getDeviceRelevantUrl();
		if(imgUrl != null) source = imgUrl.toString();
		return source;
	}
	
}
