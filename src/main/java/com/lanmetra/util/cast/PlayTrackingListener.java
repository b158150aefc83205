/*
 * Sends play tracking for media this device cast: play and pause events on player state changes, a
 * position report when playback finishes, and while playing a position report at once and then
 * every 300000 ms (five minutes). CastUtil's trackingCallback feeds it state and connection
 * changes. The timer posts its work to the main thread because CastUtil's getters return nothing
 * on other threads.
 */
package com.lanmetra.util.cast;

import android.os.Handler;

import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.api.PlayTrackingData;

import java.util.Timer;
import java.util.TimerTask;

public class PlayTrackingListener implements CastPlaybackListener
{
    private Timer trackingTimer = null;
    /**
     * Tracking data of the current play; replaced when the receiver reports a different playId and
     * cleared when playback completes.
     */
    private PlayTrackingData trackingData = null;
    private boolean sentFromThisDevice = false;

    /**
     * Always false, so CastMediaCallback never shows its error dialog for this listener.
     */
    @Override
    public boolean isCastingActive()
    {
        return false;
    }

    @Override
    public void reconnect()
    {

    }

    @Override
    public void onPlayerStateChanged2(int playerState, boolean didStateChange)
    {
        // Only state transitions are tracked; repeated status updates with the same state are
        // ignored.
        if (didStateChange == false) {
            return;
        }

        // update sent from device
        sentFromThisDevice = CastUtil.isCastingFromThisDevice();
        if (sentFromThisDevice==false) {
            return;
        }

        // get working tracking data
        PlayTrackingData data = CastUtil.getPlayTrackingData();
        // Stored data is kept while the receiver's playId matches or the receiver has none; a new
        // playId starts tracking afresh.
        if (trackingData==null || (data!=null&&!trackingData.playId.equals(data.playId)) ) {
            trackingData = data;
        }
        if (trackingData==null) {
            return;
        }

        // switch different states
        switch (playerState)
        {
            // idle
            case 1 :
                // check for completion
                int idleReason = CastUtil.getRemoteMediaClient().getIdleReason();
                // The idle reason treated as completion reports the stream duration from
                // getStreamPosition as the final position and ends tracking; reasons 2 and 3 count
                // as a pause, others send nothing.
                if (idleReason == 1) {

                    // send last tracking data
                    trackingData.trackPlayPosition(CastUtil.getStreamPosition());
                    trackingData = null;
                    stopTrackingTimer();
                    return;
                } else if (idleReason == 2 || idleReason == 3) {
                    stopTrackingTimer();

                    trackingData.trackEvent("pause", CastUtil.getPlaybackPosition());
                }
                break;

            // paused
            case 3 :
                stopTrackingTimer();

                trackingData.trackEvent("pause", CastUtil.getPlaybackPosition());
                break;

            // playing
            case 2 :
                startTrackingTimer();

                trackingData.trackEvent("play", CastUtil.getPlaybackPosition());
                break;
        }
    }

    @Override
    public void stopPlayback()
    {
        
    }

    @Override
    public void setConnectionActive(boolean active)
    {
        // On disconnect a pause is reported at the last known position, but only for media this
        // device cast.
        if (active == false && sentFromThisDevice && trackingData!=null) {
            stopTrackingTimer();

            trackingData.trackEvent("pause", CastUtil.getPlaybackPosition());
        }
    }

    // HELPER METHODS
    private void startTrackingTimer()
    {
        // handle preexisting tracking timer
        if (trackingTimer!=null) {
            // Cancelling the old timer keeps only one periodic report running.
            trackingTimer.cancel();
        }

        // create new timer
        trackingTimer = new Timer();
        trackingTimer.schedule(new TimerTask() {
            @Override
            public void run()
            {
                new Handler(TheChurchApp.getAppContext().getMainLooper()).post(() -> {
                    if (sentFromThisDevice && trackingData != null) {
                        trackingData.trackPlayPosition(CastUtil.getPlaybackPosition());
                    }
                });
            }
        }, 0, 300000L);
    }

    private void stopTrackingTimer()
    {
        if (trackingTimer!=null) {
            trackingTimer.cancel();
            trackingTimer = null;
        }
    }
}
