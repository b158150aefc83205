package com.lanmetra.util;

/**
 * The states of the app's media players (also the legacy AudioPlayer); PlaybackLocationChanged marks
 * playback moving between the device and a cast receiver.
 */
public enum MediaPlayerState {
	End, 
	Error, 
	Idle, 
	Initialized,  
	Paused, 
	PlaybackCompleted, 
	Prepared, 
	Preparing, 
	Started, 
	Stopped, 
	Seeking,
	PlaybackLocationChanged
}
