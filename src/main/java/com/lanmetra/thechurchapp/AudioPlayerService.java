/*
 * Keeps a persistent notification that shows the current track title while the shared AudioPlayer
 * plays, and pauses playback when a call rings or is answered. onCreate registers for call-state
 * events and as a listener on the singleton player, then schedules the timer. The notification is
 * built on the first display and afterwards updated in place under one id, which onStop and
 * onDestroy use to cancel it. When a track finishes and no next track exists, the service cancels
 * its notification and timer and stops itself.
 */
package com.lanmetra.thechurchapp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lanmetra.thechurchapp.ligonier.R;
import com.lanmetra.util.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

public class AudioPlayerService extends Service implements AudioPlayer.AudioPlayerChangedListener {
	
	/**
	 * Show, update and cancel all use R.string.audio_service_started as the notification id, so
	 * these calls must keep using the same id.
	 */
	private NotificationManager notificationMgr;
	private PendingIntent contentIntent;
	private String notificationText;
	/**
	 * Null until showNotification first runs; displayNotification uses that to choose between
	 * creating and updating.
	 */
	private Notification notification;
	
	private AudioPlayer player;
	
	private static final String TAG = "AudioPlayerService";
	private static final long INTERVAL_IN_MILLIS = 5000L;
	
	/**
	 * Hands back the running service itself, so a client in the same process can call getPlayer on
	 * it directly.
	 */
	public class LocalBinder extends Binder {
        AudioPlayerService getService() {
            return AudioPlayerService.this;
        }
    }
	
	public AudioPlayer getPlayer()
	{
		return player;
	}
 
    private final IBinder binder = new LocalBinder();
    /**
     * Created with the instance; once stopService cancels it, a java.util.Timer refuses further
     * scheduling, so startService works only once per service object.
     */
    private Timer timer = new Timer();

    @Override
    public void onCreate() {
         this.notificationMgr = (NotificationManager)this.getSystemService(NOTIFICATION_SERVICE);

		 TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		 // LISTEN_CALL_STATE routes call-state changes to mPhoneListener's onCallStateChanged.
		 tm.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
		 
		 player = AudioPlayer.getInstance();
         // From here the player calls onPrepared and onPlaybackComplete on this service; onDestroy
         // removes the registration so the singleton stops calling a destroyed service.
         player.addAudioPlayerChangedListener(this);
         
         this.startService();
    }

    public void onStop(Intent intent) {
    }
	
    @Override
    public void onStart(Intent intent, int startid) {
    	LogUtil.d(TAG, "onStart");
        this.displayNotification();
    }
    
    /**
     * Not a Service lifecycle callback; here it is called from onPlaybackComplete.
     */
    public void onStop()
    {
    	LogUtil.d(TAG, "onStop");
        // Cancel the persistent notification.
        this.notificationMgr.cancel(R.string.audio_service_started);
        this.stopService();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
    
    @Override
    public void onDestroy() {
    	LogUtil.d(TAG, "onDestroy");
    	player.pause();
        // Cancel the persistent notification.
        this.notificationMgr.cancel(R.string.audio_service_started);
        this.stopService();
        player.removeAudioPlayerChangedListener(this);
    }
    
    /**
     * Listener for telephony events.
     */
    private PhoneStateListener mPhoneListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
            	// Ringing and off-hook both pause; idle does nothing, so playback stays paused
            	// after the call ends.
            	switch(state)
            	{
            		case TelephonyManager.CALL_STATE_IDLE:
                		break;
            		case TelephonyManager.CALL_STATE_RINGING:
						pauseAudio();
            			break;
            		case TelephonyManager.CALL_STATE_OFFHOOK:
						pauseAudio();
                        break;
            		default:
	            		Log.i(TAG, "Unknown phone state: " + state);
            			break;
            	}
            }
    };

	@Override
	public void onBufferedChanged(int percent) {
	}

	@Override
	public void onErrored(AudioPlayer audioPlayer) {
	}

	@Override
	public void onPlaybackComplete(AudioPlayer audioPlayer) {
		if (!this.getPlayer().hasNextAudioTrack()) {
			this.onStop();
			// onStop has already cancelled the notification and timer; stopSelf then ends the
			// service.
			this.stopSelf();
		}
	}

	@Override
	public void onPositionChanged(int position, int duration) {
	}

	@Override
	public void onSeekComplete(AudioPlayer audioPlayer) {
	}

	@Override
	public void onLocalAudioTrackDeleted(AudioTrack audioTrack,
			AudioPlayer audioPlayer) {
	}

	@Override
	public void onPrepared(AudioPlayer audioPlayer) {
		// A newly prepared track gets its title pushed into the notification.
		this.displayNotification();
	}
	
	private void startService()
	{
		timer.scheduleAtFixedRate( new TimerTask() {
		    public void run() {
		    }
		  }, 0, INTERVAL_IN_MILLIS);
	}
	
	private void stopService()
	{
		if (timer != null) { 
			timer.cancel(); 
		}
	}
	
	private void pauseAudio()
	{
		player.pause();
	}
	
	private void displayNotification()
	{
		// A null current track leaves any existing notification unchanged.
		AudioTrack audioTrack = AudioPlayer.getInstance().getCurrentAudioTrack();
		if(audioTrack != null)
		{
			notificationText = audioTrack.title;
			if (notification == null)
				showNotification();
			else
				updateNotification();
		}
	}

	private void showNotification()
	{
		if (player != null && player.getCurrentAudioTrack() != null) {
			notificationText = player.getCurrentAudioTrack().title;
			
			notification = new Notification(R.drawable.icon, "", System.currentTimeMillis());
			// These flags keep the notification in the ongoing area and stop clear-all from
			// removing it.
			notification.flags |= Notification.FLAG_NO_CLEAR + Notification.FLAG_ONGOING_EVENT;
			// This is who should be launched if the user selects our persistent notification.
			contentIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, NowPlayingActivity.class), 0);
			
			updateNotification();
		}
		else {
			// With no player or track there is nothing to show, so only the timer is cancelled.
			stopService();
		}
	}
	
	private void updateNotification()
	{
	    // Set the info for the views that show in the notification panel.
	    notification.setLatestEventInfo(this, getText(R.string.audio_service_label),
	            notificationText, contentIntent);
	    notification.tickerText = notificationText;
		// Posting under the same id replaces the existing notification instead of adding another.
		notificationMgr.notify(R.string.audio_service_started, notification);
	}
}
