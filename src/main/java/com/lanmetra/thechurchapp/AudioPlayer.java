/*
 * Wraps a single Android MediaPlayer to play a playlist of audio tracks, either from a downloaded
 * file or from a stream URL whose redirects are resolved and cached first. The MediaPlayer's
 * lifecycle is mirrored in the state field, and each control (start, pause, stop, seek, reset,
 * prepare) acts only when that field allows it. Playback runs from playAudioTrack through reset,
 * setDataSource and prepareAsync to onPrepared, which seeks to the saved position and may
 * auto-start. Registered listeners are notified of buffering, position ticks, completion, seeks
 * and errors. The playlist, the current index and each track's last position are saved to shared
 * preferences on release and reloaded when a new instance is built.
 */
package com.lanmetra.thechurchapp;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;
import android.webkit.WebView;

import com.lanmetra.util.MediaPlayerState;
import com.lanmetra.util.ApplicationInstance;
import com.lanmetra.util.http.HttpRedirectResolver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Receives its own MediaPlayer callbacks; the state field must be kept in step with the real
 * player, because most methods decide whether a MediaPlayer call is allowed by reading that field
 * alone.
 */
public class AudioPlayer implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener {

	// Singleton
	private static AudioPlayer instance;
	
    // Private members
    private MediaPlayer mediaPlayer;
    /**
     * Mirror of the MediaPlayer lifecycle state; set after each MediaPlayer call and in each
     * callback.
     */
    private MediaPlayerState state = MediaPlayerState.Idle;
    private ArrayList<AudioTrack> playlist = new ArrayList<AudioTrack>();
    /**
     * Index into playlist of the track being played; read by saveState and restored by
     * loadSavedState.
     */
    private int currentAudioTrackIndex = 0;
    /**
     * Last percentage reported by onBufferingUpdate; zeroed by stop and reset.
     */
    private int bufferedPercent = 0;
    /**
     * Track length in milliseconds, or -1 while unknown (before onPrepared and after stop).
     */
    private int duration = -1;
    /**
     * Saved by seekToPosition so onSeekComplete can return to the state that held before the
     * Seeking state.
     */
    private MediaPlayerState statePriorToSeek = MediaPlayerState.Idle;
    /**
     * A Handler built with no arguments posts to the Looper of the thread that constructs this
     * singleton, so progress ticks run on that thread.
     */
    private Handler progressTimerHandler = new Handler();
    /**
     * Position in milliseconds to seek to once prepared; -1 or 0 means no seek, because
     * seekAfterPrepared only acts on values above zero.
     */
    private int positionToSeekAfterPrepared = -1;
    /**
     * Set by pause while Preparing so that onPrepared stops the player instead of seeking or
     * starting.
     */
    private boolean prepareCanceled = false;
    /**
     * True when the current track plays from a downloaded file; buffering then counts as 100
     * percent and seeking is never clamped.
     */
    private boolean fileIsLocal = false;
    private AudioPlayerService audioService;
    /**
     * Set by onCompletion and cleared by a pause during Preparing; onPrepared starts playback only
     * when it is true.
     */
    private boolean shouldAutoPlay = false;
    private String currentPlaylistUrl;
    /**
     * Cache from each requested stream URL to its redirect-resolved Uri, carried over to the new
     * instance by release.
     */
    private HashMap<String, Uri> resolvedUrls;
    
    /**
     * Self-rescheduling tick that pushes position updates to listeners while playing.
     */
    private Runnable progressTimerRunnable;
    
    // To facilitate communication with the audio service.  Used to Auto connect to the service
    private ServiceConnection onService = new ServiceConnection()
    {
        public void onServiceConnected(ComponentName arg0, IBinder binder)
        {
        	// Keeps a direct reference to the bound service so unbindAudioService can stop it.
        	audioService = ((AudioPlayerService.LocalBinder)binder).getService();
        }

        public void onServiceDisconnected(ComponentName arg0)
        {
        	audioService = null;
        }
    };
    
    // Constants
    private static final int PROGRESS_TIMER_REFRESH_MILLIS = 1000; // Update the listeners every second, about what is currently playing
    /**
     * Preference key formats; %s is the app key and %d a playlist index, so each app key keeps its
     * own saved playlist.
     */
    private static final String CURRENT_AUDIO_TRACK_INDEX = "%s_now_playing_audio_track_index";
    private static final String PLAYLIST_SIZE = "%s_now_playing_playlist_size";
    private static final String PLAYLIST_TRACK_FORMAT = "%s_now_playing_playlist_track_%d";
	
	private static final String TAG = "AudioPlayer";
	
    // Listeners
    private HashMap<String, AudioPlayerChangedListener> listeners;

    // Constructor
    private AudioPlayer() {
        
    	// Built before any callback can fire, so start() always has a runnable to run.
    	this.progressTimerRunnable = getProgressTimerRunnable();
        this.listeners = new HashMap<String, AudioPlayerChangedListener>();
        this.resolvedUrls = new HashMap<String, Uri>();
        
        this.mediaPlayer = new MediaPlayer();
    
    	this.mediaPlayer.setOnBufferingUpdateListener(this);
    	this.mediaPlayer.setOnCompletionListener(this);
    	this.mediaPlayer.setOnErrorListener(this);
    	this.mediaPlayer.setOnPreparedListener(this);
    	this.mediaPlayer.setOnSeekCompleteListener(this);
    	this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    	this.mediaPlayer.setVolume(100, 100);
    	    
        // Bind to the audio service
		Context context = TheChurchApp.getContext();
		// BIND_AUTO_CREATE creates the service if needed; audioService stays null until
		// onServiceConnected runs.
		context.bindService(new Intent(context, AudioPlayerService.class), onService, Context.BIND_AUTO_CREATE);
		
		// Restore the state of the music player.
		this.loadSavedState();
    }
    
    /**
     * Thread-safe instance getter - always use to get access to the audio player.
     * 
     * @return AudioPlayer instance
     */
    public static AudioPlayer getInstance() {
    	
    	// Locks on the class so two threads cannot each build an instance; the constructor also
    	// binds the service and reloads saved state, so a second copy would bind twice.
    	synchronized (AudioPlayer.class) {
    		
    		if (AudioPlayer.instance == null) {
    			
    			AudioPlayer.instance = new AudioPlayer();
    		}
    	}
    	
    	return AudioPlayer.instance;
    }
    
    /**
     * Release the audio player by releasing the underlying MediaPlayer.
     */
    public static void release() {
    	
    	// Does nothing while the player is Seeking, Preparing or Started, so playback keeps going
    	// when the app closes mid-track.
    	if (!AudioPlayer.getInstance().isInUse()) {
    		
    		// Save the state of the player so it can be restored to the correct state if the app restarts.
    		instance.saveState();
    		
    		// Disconnect from the underlying audio service
    		instance.unbindAudioService();
    		
    		// Just release the player since it is not in use
    		Log.d(AudioPlayer.TAG, "Releasing Audio Player as the app is closing and it's not in use");
    		
    		// But first, let's rescue some transient data and preserve it
    		HashMap<String, AudioPlayerChangedListener> listeners = AudioPlayer.instance.listeners;
    		// Listeners, resolved URLs, playlist and index are copied out before the reference is
    		// cleared so they can be handed to the replacement instance.
    		HashMap<String, Uri> resolvedUrls = AudioPlayer.instance.resolvedUrls;
    		ArrayList<AudioTrack> playlist = AudioPlayer.instance.playlist;
    		int currentAudioTrackIndex = AudioPlayer.instance.currentAudioTrackIndex;
    		
    		// Release the media player.
    		Log.d(AudioPlayer.TAG, "mediaPlayer.release");
    		
    		// After release the MediaPlayer cannot be reused, so the state becomes End and a fresh
    		// instance is built below.
    		AudioPlayer.instance.mediaPlayer.release();
    		AudioPlayer.instance.state = MediaPlayerState.End;
    		
    		// Clearing the singleton makes the next getInstance call run the constructor, which
    		// creates a new MediaPlayer and reloads state from preferences.
    		AudioPlayer.instance = null;
    		
    		// Hand the rescued data to the new instance
    		AudioPlayer.getInstance().listeners = listeners;
    		AudioPlayer.getInstance().resolvedUrls = resolvedUrls;
    		// setPlaylist resets the index to 0, so the saved index must be written back after it,
    		// as the next line does.
    		AudioPlayer.getInstance().setPlaylist(playlist);
    		AudioPlayer.getInstance().currentAudioTrackIndex = currentAudioTrackIndex;
    	}
    }
    
    /**
     * Stops the bound service, if one is connected, and then unbinds the connection held by the
     * current singleton.
     */
    private void unbindAudioService() {
        
    	if (this.audioService != null) {
    		
    		this.audioService.onStop();
    		this.audioService.stopSelf();
    	}
    	
        Context context = TheChurchApp.getContext();
        context.unbindService(AudioPlayer.instance.onService);
    }
    
    @Override
    public void onBufferingUpdate(MediaPlayer arg0, final int percent) {
        // The raw percentage is stored, but listeners receive getBufferedPercent, which reports
        // 100 for local files.
        this.bufferedPercent = percent;
        
        final AudioPlayer audioPlayer = this;
        this.updateListeners(new ListenerCallback() {
            @Override
            public void handle(AudioPlayerChangedListener listener) {
            	
                int newBufferedPercent = audioPlayer.getBufferedPercent();
                listener.onBufferedChanged(newBufferedPercent);
            }
        });    
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
    	
    	// Set before moving on so that onPrepared for the next track starts it automatically.
    	this.shouldAutoPlay = true;
        this.state = MediaPlayerState.PlaybackCompleted;
        
        final AudioPlayer audioPlayer = this;
        this.updateListeners(new ListenerCallback() {
            @Override
            public void handle(AudioPlayerChangedListener listener) {
            	
            	// Listeners learn of the completion before the next track is loaded.
            	listener.onPlaybackComplete(audioPlayer);
            }
        });
        
        // Play the next audio track if the playlist has one.
        if (this.hasNextAudioTrack()) {
        	
        	// playNextAudioTrack stops the player, moves the index forward by one and plays that
        	// track from position 0.
        	this.playNextAudioTrack();
        }    
    }      

    @Override
    public boolean onError(MediaPlayer arg0, int what, int extra) {
        
    	// Log the error
    	String errorDescription = "A media player error has occurred.\n\tWhat: " + Integer.toString(what) + "\n\tExtra: " + Integer.toString(extra);
    	// The what and extra codes are logged but not passed on; listeners only receive the
    	// player.
    	Log.e(AudioPlayer.TAG, errorDescription);
    	
    	// Update the state of the media player
        this.state = MediaPlayerState.Error;
        
        // Notify all listeners
        final AudioPlayer audioPlayer = this;
        this.updateListeners(new ListenerCallback() {
            @Override
            public void handle(AudioPlayerChangedListener listener) {
            	
            	listener.onErrored(audioPlayer);
            }     	
        });  
        
        // Returning true tells MediaPlayer the error was handled, so it does not also call
        // onCompletion.
        return true; // Error was handled
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        
    	final String method = "onPrepared";
    	Log.d(AudioPlayer.TAG, method + ".  Media is ready fro playback!");
    	
        // Set before reading the duration, since getMediaPlayerDuration only queries the player in
        // Prepared and later states.
        this.state = MediaPlayerState.Prepared;
        this.duration = this.getMediaPlayerDuration();
          
        if (this.prepareCanceled) {
        	
        	Log.d(AudioPlayer.TAG, "Prepare has been canceled");
        	// A prepare canceled by pause ends in Stopped; the flag is cleared afterward so the
        	// next prepare behaves normally.
        	this.stop();
        	this.prepareCanceled = false;
        } 
        else {
        	
        	// Now that we are prepared, see if we need to seek to a previously listened to spot.
            this.seekAfterPrepared();
        	
            // Update Listeners
            this.updateListeners(this.getOnPreparedListenerCallback());
            
            // Play now if we are supposed to
            if (this.shouldAutoPlay) {
            	
            	// start() accepts the Prepared state; when a saved-position seek is under way the
            	// state is Seeking, and start() skips the call.
            	this.start();
            } 
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        
    	// Returns to whatever state held before the seek (for example Paused), since MediaPlayer
    	// keeps that state across a seek.
    	this.state = this.statePriorToSeek;
        
        final AudioPlayer audioPlayer = this;
        this.updateListeners(new ListenerCallback() {
            @Override
            public void handle(AudioPlayerChangedListener listener) {
            	
            	listener.onSeekComplete(audioPlayer);
            }
        });
    }

    // Public Methods
    
    public void addAudioPlayerChangedListener(AudioPlayerChangedListener listener) {
        
        if (listener == null) {
            return;
        }
        // Listeners are keyed by class name plus hash code; a second listener with the same key is
        // not added, and removal uses the same key.
        String key = listener.getClass().toString() + Integer.toString(listener.hashCode());
        if (!this.listeners.containsKey(key)) {
            
            this.listeners.put(key, listener);
        }
    }
    
    public void removeAudioPlayerChangedListener(AudioPlayerChangedListener listener) {
        
        if (listener == null) {
            return;
        }
        String key = listener.getClass().toString() + Integer.toString(listener.hashCode());
        if (this.listeners.containsKey(key)) {
            
            this.listeners.remove(key);
        }
    }
    
    /**
     * Opens the now-playing screen with the autoPlay extra and, if nothing is loaded or playing
     * yet, loads the current track from its last played position.
     */
    public void show(Context context) {
       
        Intent intent = new Intent(context, NowPlayingActivity.class);
        intent.putExtra("autoPlay", true);
        context.startActivity(intent);
        
        // Prepared, Paused and playing states are left alone so reopening the screen does not
        // restart the track.
        if (this.getState() == MediaPlayerState.Stopped || this.getState() == MediaPlayerState.Initialized || this.getState() == MediaPlayerState.Idle) {
        	
            this.playCurrentTrack();
        }
    }
    
    /**
     * Only Seeking, Preparing and Started count as in use; Paused, Stopped and Error do not, so
     * release() may tear down a paused player.
     */
    public boolean isInUse() {
    	
    	boolean isInUse = false;
    	
    	if (state == MediaPlayerState.Seeking || state == MediaPlayerState.Preparing || state == MediaPlayerState.Started) {
    		
    		isInUse = true;
    	}
    	
    	return isInUse;
    }
    
    // Playlist
    
    public boolean hasPlaylist() {
    	
    	return (this.playlist.size() > 0);	
    }
    
    public List<AudioTrack> getPlaylist() {
    	
    	return this.playlist;
    }
    
    /**
     * A null argument clears the playlist but leaves the index unchanged; a non-null list is
     * copied and playback position returns to index 0.
     */
    public void setPlaylist(List<AudioTrack> audioTracks) {
        
        this.playlist.clear();
        
        if (audioTracks != null) {
        	        	
			this.playlist = new ArrayList<AudioTrack>(audioTracks);
			this.currentAudioTrackIndex = 0;
		}
    }
    
    // Position / Duration
    
    public int getBufferedPercent() {
    	
    	// Local files report 100 because the whole file is already on the device.
    	return this.fileIsLocal ? 100 : this.bufferedPercent;
    }
    
    public int getBuffered() {
    	
        // Example: duration 200000 ms at 25 percent gives 50000 ms; while the duration is -1 the
        // result is 0 or -1.
        double percent = this.getBufferedPercent() / 100.
        	, buffered =  (this.getDuration() * percent);
       
        return (int)buffered;
    }
    
    /**
     * Returns 0 in Preparing, Seeking, Error and End, the states where the MediaPlayer's position
     * is not queried.
     */
    public int getCurrentPosition() {
        
        int currentPosition = 0;
       
        if (this.state == MediaPlayerState.Idle || 
        	this.state == MediaPlayerState.Initialized || 
            this.state == MediaPlayerState.Prepared || 
            this.state == MediaPlayerState.Started || 
            this.state == MediaPlayerState.Paused || 
            this.state == MediaPlayerState.Stopped || 
            this.state == MediaPlayerState.PlaybackCompleted) {
            
        	Log.d(AudioPlayer.TAG, "mediaPlayer.getCurrentPosition");
            currentPosition = this.mediaPlayer.getCurrentPosition();
        }
        
        return currentPosition;
    }
    
    /**
     * Ignored before preparation or during another seek; the position is first clamped by
     * correctSeekPosition.
     */
    public void seekToPosition(int position) {
        
        if (this.state == MediaPlayerState.Prepared ||
            this.state == MediaPlayerState.Started ||
            this.state == MediaPlayerState.Paused ||
            this.state == MediaPlayerState.PlaybackCompleted) {
            
            position = this.correctSeekPosition(position);
            
            this.statePriorToSeek = this.getState();
            
            Log.d(AudioPlayer.TAG, "mediaPlayer.seekTo: " + Integer.toString(position));
            this.mediaPlayer.seekTo(position);
            // The Seeking state makes isInUse true and blocks another seek until onSeekComplete
            // restores the prior state.
            this.state = MediaPlayerState.Seeking;
        }
    }
    
    // Properties
    
	public MediaPlayerState getState() {
        
        return this.state;
    }
    
    public int getDuration() {
     
        return this.duration;
    }
    
    public AudioTrack getCurrentAudioTrack() {
    
    	// Returns null when the index is past the end, including for an empty playlist.
    	AudioTrack audioTrack = (this.playlist.size() > this.currentAudioTrackIndex) ? this.playlist.get(this.currentAudioTrackIndex) : null; 
    	return audioTrack;
    }
    
    public boolean isPlaying() {
     
        boolean isPlaying = false;
        
        // The MediaPlayer is queried only in these states; Preparing, Seeking, Error and End all
        // report not playing.
        if (this.state == MediaPlayerState.Idle ||
            this.state == MediaPlayerState.Initialized ||
            this.state == MediaPlayerState.Prepared ||
            this.state == MediaPlayerState.Started ||
            this.state == MediaPlayerState.Paused ||
            this.state == MediaPlayerState.Stopped ||
            this.state == MediaPlayerState.PlaybackCompleted) {
            
        	Log.d(AudioPlayer.TAG, "mediaPlayer.isPlaying: " + Boolean.toString(this.mediaPlayer.isPlaying()));
            isPlaying = this.mediaPlayer.isPlaying();
        }
        
        return isPlaying;
    }
    
    // Operations
    
    public boolean hasPreviousAudioTrack() {
        
        return this.currentAudioTrackIndex > 0;
    }
    
    public boolean hasNextAudioTrack() {
        
        // Example: with 3 tracks, index 1 gives 3 > 2, true; index 2 gives 3 > 3, false.
        return this.playlist.size() > (this.currentAudioTrackIndex + 1);
    }
    
    public int getPlaylistPosition() {
    	
    	return this.currentAudioTrackIndex;
    }
    
    public void startPlaylistAtPosition(int position) {

        // Positions at or beyond the playlist size are ignored; a valid one stops the player and
        // plays that track from its start.
        if (position < this.playlist.size()) {
            
            this.stop();
            this.currentAudioTrackIndex = position;
            this.playCurrentTrack(true);
        }
    }
    
    /**
     * Replaces the playlist with this single track; playback resumes from the track's
     * lastPlayedPosition, since playCurrentTrack() does not zero it.
     */
    public void play(AudioTrack audioTrack) {
        
        this.reset();
        ArrayList<AudioTrack> tracks = new ArrayList<AudioTrack>();
        tracks.add(audioTrack);
        this.setPlaylist(tracks);
        this.playCurrentTrack();
    }
    
    // Controls
    
    public void start() {
        
        // Allowed only from Prepared, Paused or PlaybackCompleted; calls in other states,
        // including Seeking, are ignored.
        if (this.state == MediaPlayerState.Prepared ||
            this.state == MediaPlayerState.Paused ||
            this.state == MediaPlayerState.PlaybackCompleted) {
            
        	Log.d(AudioPlayer.TAG, "mediaPlayer.start");
            this.mediaPlayer.start();
            this.state = MediaPlayerState.Started;
            // Runs the first tick now; it then posts itself every second for as long as the state
            // stays Started.
            this.progressTimerRunnable.run();
            
            Context context = TheChurchApp.getContext();
            
            Intent intent = new Intent(context, AudioPlayerService.class);
            // Starts the audio service each time playback starts.
            context.startService(intent);
        }
    }
    
    public void playCurrentTrack() {
    	
    	this.playCurrentTrack(false);
    } 
    
    /**
     * With startAtBeginning, lastPlayedPosition is set to 0, so playAudioTrack sets no seek and
     * the track starts from the top.
     */
    public void playCurrentTrack(boolean startAtBeginning) {
        
    	AudioTrack audioTrack = this.getCurrentAudioTrack(); 
    	if (startAtBeginning) {
    		
    		audioTrack.lastPlayedPosition = 0;
    	}
    	
    	this.playAudioTrack(audioTrack);
    }
      
    public void playPreviousAudioTrack() {
        
        if (this.hasPreviousAudioTrack()) {
            
            this.stop();    
            // Decrementing is guarded by hasPreviousAudioTrack, so the index never goes below 0
            // here.
            this.currentAudioTrackIndex--;
            this.playCurrentTrack(true);          
        }
    }
    
    public void playNextAudioTrack() {
        
        if (this.hasNextAudioTrack()) {
            
            this.stop();
            this.currentAudioTrackIndex++;        
            this.playCurrentTrack(true);
        } 
    }
    
    public void pause() {
        
        // Pausing while already Paused is allowed and leaves the state Paused.
        if (this.state == MediaPlayerState.Started || 
        	this.state == MediaPlayerState.Paused) {
            
        	Log.d(AudioPlayer.TAG, "mediaPlayer.pause");
            this.mediaPlayer.pause();
            this.state = MediaPlayerState.Paused;
        } 
        else if (this.state == MediaPlayerState.Preparing) {
            
            // Cancel the prepare so playback doesn't start once preparing finishes
            this.prepareCanceled = true;
            // Clearing auto-play as well keeps a later onPrepared from starting playback.
            this.shouldAutoPlay = false;
        }
    }

    public void stop() {
        
        // Stopped is accepted, so a repeated stop is passed on to the MediaPlayer and clears the
        // buffer and duration again.
        if (this.state == MediaPlayerState.Started ||
            this.state == MediaPlayerState.PlaybackCompleted ||
            this.state == MediaPlayerState.Paused ||
            this.state == MediaPlayerState.Prepared ||
            this.state == MediaPlayerState.Stopped) {
            
        	Log.d(AudioPlayer.TAG, "mediaPlayer.stop");
            this.mediaPlayer.stop();                        
            this.state = MediaPlayerState.Stopped;
            this.bufferedPercent = 0;
            // -1 marks the duration as unknown until the next onPrepared.
            this.duration = -1;
        }
    }
    
    // Local Data
    
    public void localFileHasBeenDeleted(final AudioTrack audioTrack) {
    
    	// First, if a playlist is playing, stop it if the audio track is the one currently playing
    	if (this.isPlaying()) {
    		
    		AudioTrack currentAudioTrack = this.getCurrentAudioTrack();
    		// Only the current track is compared, and only while playing; pause runs first so the
    		// player passes through Paused before stop.
    		if (currentAudioTrack.matches(audioTrack)) {
    			
    			// Stop the playlist
        		this.pause();
        		this.stop();	
    		}
    	}
    	
    	// Notify everyone
    	final AudioPlayer audioPlayer = this;
    	// Listeners are told of the deletion whether or not playback was stopped.
    	this.updateListeners(new ListenerCallback() {
    		 
    		public void handle(AudioPlayerChangedListener listener) {
    		
    			listener.onLocalAudioTrackDeleted(audioTrack, audioPlayer);
    		}
    	});
    }
    
    // Memento Methods
    
    public void saveAudioTrack(String key, AudioTrack audioTrack, SharedPreferences.Editor editor) {
    	
    	// The serialized text is Base64-encoded from its bytes in the platform default charset,
    	// and getAudioTrackFromSharedPreferences decodes it the same way.
    	String serializedTrack = AudioTrack.serialize(audioTrack);	
		serializedTrack = Base64.encodeToString(serializedTrack.getBytes(), Base64.DEFAULT);	
		
		Log.d(AudioPlayer.TAG, "Saving track: " + key);
		// Only queued on the editor; the caller must commit.
		editor.putString(key, serializedTrack);
    }
    
    public String toString() {
    	
		String description = "%s\n\tPlaylist Count: %d\n\tCurrent Track Index: %d\n\tCurrent Track Duration: %d" + 
						"\n\tCurrent Track Position: %d\n\tBuffered Percent: %d\n\tState: %s";
		// Calls getCurrentPosition, so printing the player may query the MediaPlayer.
		description = String.format(description, AudioPlayer.TAG, this.playlist.size(), this.currentAudioTrackIndex, this.duration, 
												this.getCurrentPosition(), this.bufferedPercent, this.state.toString());
		
		return description;	
	}
    
    // Helper Methods
    
    private int correctSeekPosition(int position) {
        
        int bufferedPosition = this.getBuffered()
        	, duration = this.getDuration();
        
        // Seeking past the buffer is refused only for streamed audio on SDK level 7 or lower;
        // local files and newer platforms seek anywhere.
        boolean isTryingToSeekPastBuffer = position > bufferedPosition
        	, isSeekBackwardsSupported = (Build.VERSION.SDK_INT <= 7 && !this.fileIsLocal) ? false : true;
                
        // Example: duration 100000 ms, 40 percent buffered gives 40000; a request for 70000 on an
        // SDK 7 stream becomes 40000, and elsewhere stays 70000.
        position = isTryingToSeekPastBuffer && !isSeekBackwardsSupported ? bufferedPosition : position;
        
        return position;
    }
    
    private void seekAfterPrepared() {
        
    	// Skips seeking for 0 or -1, and for streams on SDK 7 or lower.
    	if (this.positionToSeekAfterPrepared > 0 && (Build.VERSION.SDK_INT > 7 || this.fileIsLocal)) {
    		
			// Seek forward to the last position the user has listened to this audio track
			Log.d(AudioPlayer.TAG, "Seeking to previously listened to spot");
			// seekToPosition only acts in Prepared and later states, so this must run after
			// onPrepared has set Prepared.
			this.seekToPosition(this.positionToSeekAfterPrepared);
			
			// Reset
			this.positionToSeekAfterPrepared = -1;
    	}
    }
    
    /**
     * Builds the callback that passes onPrepared to each listener.
     */
    private ListenerCallback getOnPreparedListenerCallback() {
    	
    	final AudioPlayer audioPlayer = this;
    	ListenerCallback prepared = new ListenerCallback() {
            @Override
            public void handle(AudioPlayerChangedListener listener) {

            	listener.onPrepared(audioPlayer);
            }
        };
        
        return prepared;
    }
    
    private Runnable getProgressTimerRunnable() {
    	
    	final AudioPlayer player = this;
    	
    	Runnable runnable = new Runnable() {
    		public void run() {
				
    			MediaPlayerState playerState = player.getState();
    			// When the state leaves Started the runnable does not repost itself, so ticks stop
    			// until start() runs it again.
    			if (playerState == MediaPlayerState.Started) {
    				
    				player.updateListeners(new ListenerCallback() {
                        @Override
                        public void handle(AudioPlayerChangedListener listener) {
    				
                        	AudioTrack track = player.getCurrentAudioTrack();
    						int currentPosition = player.getCurrentPosition();
    						int duration = player.getDuration();
    						
    						// Mark the last listened to position in case the user wants to resume listening later.
    						track.lastPlayedPosition = currentPosition;
    						
							listener.onPositionChanged(currentPosition, duration);
                        }
                    });
	    		
    				// Reposts this same runnable so only one chain of ticks is scheduled per
    				// start().
    				player.progressTimerHandler.postDelayed(this, AudioPlayer.PROGRESS_TIMER_REFRESH_MILLIS);
    			}
    		}
    	};
    	
    	return runnable;
    }
    
    /**
     * Reads the track saved under the app key and index; returns null when the key is missing.
     */
    private AudioTrack getAudioTrackFromSharedPreferences(SharedPreferences prefs, int position) {
		
		String key = ApplicationInstance.getCurrentInstance().getAppKey();
		key = String.format(AudioPlayer.PLAYLIST_TRACK_FORMAT, key, position);
		
		String serializedTrack = prefs.getString(key, null);
		if (serializedTrack != null) {
			// Undoes the Base64 encoding applied by saveAudioTrack before deserializing.
			serializedTrack = new String(Base64.decode(serializedTrack, Base64.DEFAULT));
		}

		AudioTrack audioTrack = (serializedTrack != null) ? 
				AudioTrack.deserialize(serializedTrack): 
				null;
				
		return audioTrack;
	}
    
    /**
     * Calls the callback once per registered listener in HashMap order, which is unspecified; a
     * callback that adds or removes a listener would change the map during the iteration.
     */
    private void updateListeners(ListenerCallback callback) {
        
        Iterator<Map.Entry<String, AudioPlayerChangedListener>> it = listeners.entrySet().iterator();
        while (it.hasNext()) {
            
            Map.Entry<String, AudioPlayerChangedListener> keyValue = it.next();
            AudioPlayerChangedListener listener = keyValue.getValue();
            callback.handle(listener);
        }
    }
    
    /**
     * Each URL is resolved at most once per instance and the answer is cached, even when
     * resolution fails.
     */
    private Uri resolveUrl(String url) {
    	    	
    	Uri resolvedUrl;
    	if (this.resolvedUrls.containsKey(url)) {
    		
    		// Get the resolved URL from cache if we've tried to resolve it before
    		resolvedUrl = this.resolvedUrls.get(url);
    	}
    	else {
			
			// Resolve the URL synchronously and cache it
    		String userAgent = (new WebView(TheChurchApp.getContext())).getSettings().getUserAgentString();
			HttpRedirectResolver helper = new HttpRedirectResolver(userAgent);
			// Follows HTTP redirects on the calling thread, so this blocks until the request
			// finishes.
			resolvedUrl = helper.executeSynchronously(Uri.parse(url));
			if (resolvedUrl == null) {
				// When no redirect target is found the original URL is used, and that fallback is
				// cached too.
				resolvedUrl = Uri.parse(url);
			}
			this.resolvedUrls.put(url, resolvedUrl);
    	}
    	
    	return resolvedUrl;
    }
    
    private void playAudioTrack(AudioTrack audioTrack) {
        
    	Log.d(AudioPlayer.TAG, "start playAudioTrack");
        
        if (audioTrack != null) {
            
        	String localAudioFile = audioTrack.getDownloadedFilePath();
            
            // A null or empty downloaded path means the track is streamed from its audio source.
            this.fileIsLocal = localAudioFile != null && !localAudioFile.equals("") ? true : false;
            // Copied here so that onPrepared can seek back to where the track was last left.
            this.positionToSeekAfterPrepared = audioTrack.lastPlayedPosition;
            
            String filePath = this.fileIsLocal ? localAudioFile : this.resolveUrl(audioTrack.getAudioSource()).toString();          
            // Reset must come first: initialize only works from Idle and prepare only from
            // Initialized, so if setDataSource throws the state stays Idle and prepare does
            // nothing.
            this.reset();
            this.initialize(filePath);
            this.prepare();    
        }
        
        Log.d(AudioPlayer.TAG, "end playAudioTrack");
    }
    
    /**
     * Returns -1 in states where the MediaPlayer duration is not queried.
     */
    private int getMediaPlayerDuration() {
     
        int duration = -1;
        
        if (this.state == MediaPlayerState.Prepared ||
            this.state == MediaPlayerState.Started ||
            this.state == MediaPlayerState.Paused ||
            this.state == MediaPlayerState.Stopped ||
            this.state == MediaPlayerState.PlaybackCompleted) {
            
        	Log.d(AudioPlayer.TAG, "mediaPlayer.getDuration");
            duration = this.mediaPlayer.getDuration();
        }
        
        return duration;
    }

    // Mediaplayer methods
    
    private void initialize(String filePath) {
    	
        // setDataSource is only called from Idle, which reset guarantees in playAudioTrack.
        if (this.state == MediaPlayerState.Idle) {
            
            try {
            	
            	Log.d(AudioPlayer.TAG, "mediaPlayer.setDataSource. file path: " + filePath);
                this.mediaPlayer.setDataSource(filePath);
                this.state = MediaPlayerState.Initialized;
            } 
            catch (IOException e) {
            	
            	String errorMessage = "IO Exception while streaming audio\n" + e;
            	Log.e(AudioPlayer.TAG, errorMessage);         
            }
        }
    }
    
    private void prepare() {
        
        if (this.state == MediaPlayerState.Initialized || this.state == MediaPlayerState.Stopped) {
            
            Log.d(AudioPlayer.TAG, "mediaPlayer.prepareAsync");
            // Preparation is asynchronous; onPrepared continues the flow when loading finishes.
            this.mediaPlayer.prepareAsync();
            this.state = MediaPlayerState.Preparing;
        }
    }

    private void reset() {
        
        // Cleared even when the reset itself is skipped.
        this.bufferedPercent = 0;
        
        // Not reset from Preparing, Seeking or End; in those states the call is skipped and the
        // state is unchanged.
        if (this.state == MediaPlayerState.Idle ||
            this.state == MediaPlayerState.Initialized ||
            this.state == MediaPlayerState.Prepared ||
            this.state == MediaPlayerState.Started ||
            this.state == MediaPlayerState.Paused ||
            this.state == MediaPlayerState.Stopped ||
            this.state == MediaPlayerState.PlaybackCompleted ||
            this.state == MediaPlayerState.Error) {

            Log.d(AudioPlayer.TAG, "mediaPlayer.reset");
            this.mediaPlayer.reset();
            this.state = MediaPlayerState.Idle;
        }
    }

    // Restore State Methods
    
    private void saveState() {
	    
    	// An empty playlist writes nothing, so any previously saved playlist stays in preferences.
    	if (this.playlist.size() > 0) {
    		
    		Log.d(AudioPlayer.TAG, "Saving current Audio Player state to Shared Preferences");
    		
			SharedPreferences prefs = TheChurchApp.getSharedPreferences();
			SharedPreferences.Editor editor = prefs.edit();
			
			// Persist the current position
			String key = ApplicationInstance.getCurrentInstance().getAppKey();
			key = String.format(AudioPlayer.CURRENT_AUDIO_TRACK_INDEX, key);
			// The index, the playlist size and each track are stored under keys that start with
			// the app key.
			editor.putInt(key, this.currentAudioTrackIndex);
			
			// Persist the playlist tracks count
			key = ApplicationInstance.getCurrentInstance().getAppKey();
			key = String.format(AudioPlayer.PLAYLIST_SIZE, key);
			editor.putInt(key, this.playlist.size());
			
			// Persist all the tracks in the playlist, including the last position of each
			for (int i = 0; i < this.playlist.size(); i++) {
				
				AudioTrack audioTrack = this.playlist.get(i);
				key = ApplicationInstance.getCurrentInstance().getAppKey();
				key = String.format(AudioPlayer.PLAYLIST_TRACK_FORMAT, key, i);
				
				this.saveAudioTrack(key, audioTrack, editor);
			}
			
			// Commits synchronously, so the data is written before release() builds the next
			// instance.
			editor.commit();
    	}
	}
    
    private void loadSavedState() {
    	
    	// Clears any tracks before reloading them from preferences.
    	this.playlist.clear();
    	
    	SharedPreferences prefs = TheChurchApp.getSharedPreferences();
    	ApplicationInstance applicationInstance = ApplicationInstance.getCurrentInstance(); 
    	// With no current application instance the player starts with an empty playlist and index
    	// 0.
    	if (applicationInstance != null) {
    		
    		Log.d(AudioPlayer.TAG, "Loading saved Audio Player state to Shared Preferences");
    		
	    	String key = applicationInstance.getAppKey();
	    	key = String.format(AudioPlayer.CURRENT_AUDIO_TRACK_INDEX, key);
	    	this.currentAudioTrackIndex = prefs.getInt(key, 0);
	    	
	    	key = applicationInstance.getAppKey();
	    	key = String.format(AudioPlayer.PLAYLIST_SIZE, key);
	    	// The saved size bounds the loop, so tracks saved under higher indexes from a longer
	    	// earlier playlist are not read.
	    	int playlistSize = prefs.getInt(key, 0);
	    	
	    	for (int i = 0; i < playlistSize; i++) {
	    				
	    		this.loadSavedAudioTrack(prefs, i);
	    	}	    	
	    	
	    	// prepare only acts from Initialized or Stopped.
	    	this.prepare();
    	}
    }
    
    /**
     * Missing or unreadable entries are skipped, so the loaded playlist can be shorter than the
     * saved size.
     */
    private void loadSavedAudioTrack(SharedPreferences prefs, int i) {
    	
    	AudioTrack audioTrack = this.getAudioTrackFromSharedPreferences(prefs, i);
    	if (audioTrack != null) {
    		
    		this.playlist.add(audioTrack);
    		
    		// If this is the track the user was listening to when they left, set a variable so it can be seeked to after it has been prepared
    		if (i == this.currentAudioTrackIndex) {
    			
    			Log.d(AudioPlayer.TAG, "Setting position to seek to after prepared to: " + Integer.toString(audioTrack.lastPlayedPosition));
    			this.positionToSeekAfterPrepared = audioTrack.lastPlayedPosition;
    		}
    	}
    }
    
    // Listener interface
    
    public interface AudioPlayerChangedListener {

        /**
         * Receives the buffered percentage as reported by getBufferedPercent.
         */
        public void onBufferedChanged(int bufferedAmount);
        /**
         * Called about once a second while playing, with position and duration in milliseconds.
         */
        public void onPositionChanged(int position, int duration);
        public void onLocalAudioTrackDeleted(AudioTrack audioTrack, AudioPlayer audioPlayer);
        
        /**
         * Called after any saved-position seek has been requested and before auto-play starts.
         */
        public void onPrepared(AudioPlayer audioPlayer);
		public void onPlaybackComplete(AudioPlayer audioPlayer);
       	public void onErrored(AudioPlayer audioPlayer);
        /**
         * Called after the state has returned to its pre-seek value.
         */
        public void onSeekComplete(AudioPlayer audioPlayer);
    }
	
	// Helper classes
	
	private class ListenerCallback {
        
        /*
         Convenience callback used when iterating through the listeners; each
         implementation calls the matching method of AudioPlayerChangedListener.
         */
        public void handle(AudioPlayerChangedListener listener) {
        }
    }
    
}
