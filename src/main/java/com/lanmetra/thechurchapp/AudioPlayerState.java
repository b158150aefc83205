package com.lanmetra.thechurchapp;

public enum AudioPlayerState {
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
	Seeking
}
