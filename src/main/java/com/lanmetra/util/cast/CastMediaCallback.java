/*
 * Relays Cast session events and remote media status updates to an optional CastPlaybackListener.
 * Starting or resuming a session registers this object with the session's remote media client so
 * that onStatusUpdated gets called, and ending the session unregisters it. Each status update
 * reads the player state through CastUtil, compares it with the state seen last, and passes both
 * to the listener. The listener also decides whether a failed start shows a retry dialog.
 */
package com.lanmetra.util.cast;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.ligonier.R;

public class CastMediaCallback extends RemoteMediaClient.Callback implements SessionManagerListener<CastSession>
{
    /**
     * Null when built with the no-argument constructor; every listener call below is guarded
     * against that.
     */
    private CastPlaybackListener listener = null;
    /**
     * Player state from the previous status update; starting at 0 means the first update with any
     * nonzero state counts as a change.
     */
    private int lastState = 0;

    public CastMediaCallback()
    {
        super();
    }

    public CastMediaCallback(CastPlaybackListener listener)
    {
        super();
        this.listener = listener;
    }

    // I M P L E M E N T - SessionManagerListener
    @Override
    public void onSessionEnded(CastSession session, int error)
    {
        // session disconnect
        if (listener!=null) {
            listener.setConnectionActive(false);
        }
    }

    @Override
    public void onSessionResuming(CastSession session, String sessionId)
    {
    }

    @Override
    public void onSessionSuspended(CastSession session, int error)
    {
        // session disconnect
        if (listener!=null) {
            listener.setConnectionActive(false);
        }
    }

    /**
     * Registers with the new session's media client so status updates start arriving here;
     * CastUtil's resumeCallback overrides this method and skips that step.
     */
    @Override
    public void onSessionStarted(CastSession session, String sessionId)
    {
        // session has been opened
        CastUtil.getRemoteMediaClient().registerCallback(this);
        if (listener!=null) {
            listener.setConnectionActive(true);
        }
    }

    @Override
    public void onSessionStartFailed(CastSession session, int errorCode)
    {
        // check if we should display error
        if (listener!=null && listener.isCastingActive() && TheChurchApp.getCurrentActivity()!=null) {
            // Only this fixed set of codes raises the dialog; CastUtil.notifyCastError passes
            // 2100, which is in the set, for failures while loading media.
            if (errorCode == 7
                    || errorCode == 8
                    || errorCode == 13
                    || errorCode == 15
                    || errorCode == 2001
                    || errorCode == 2003
                    || errorCode == 2100
                    || errorCode == 2006
                    || errorCode == 2007) {

                new AlertDialog.Builder(TheChurchApp.getCurrentActivity())
                        .setMessage(R.string.error_something_went_wrong)
                        .setPositiveButton(R.string.error_try_again, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Casting state is checked again at click time because it can
                                // change while the dialog is open.
                                if (listener.isCastingActive()) {
                                    listener.reconnect();
                                }
                            }
                        })
                        .setNegativeButton(R.string.cast_tracks_chooser_dialog_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                if (listener.isCastingActive()) {
                                    listener.stopPlayback();
                                }
                            }
                        })
                        .create()
                        .show();
            }
        }
    }

    @Override
    public void onSessionResumed(CastSession session, boolean wasSuspended)
    {
        // session has been opened
        CastUtil.getRemoteMediaClient().registerCallback(this);
        if (listener!=null) {
            listener.setConnectionActive(true);
        }
    }

    @Override
    public void onSessionResumeFailed(CastSession session, int error)
    {
    }

    @Override
    public void onSessionStarting(CastSession session)
    {
    }

    /**
     * The media client may already be gone while the session ends, so it is checked before
     * unregistering.
     */
    @Override
    public void onSessionEnding(CastSession session)
    {
        if (CastUtil.getRemoteMediaClient()!=null) {
            CastUtil.getRemoteMediaClient().unregisterCallback(this);
        }
    }

    // I M P L E M E N T - RemoteMediaClient.Callback
    @Override
    public void onAdBreakStatusUpdated()
    {
    }

    @Override
    public void onMetadataUpdated()
    {
    }

    @Override
    public void onPreloadStatusUpdated()
    {
    }

    @Override
    public void onQueueStatusUpdated()
    {
    }

    @Override
    public void onSendingRemoteMediaRequest()
    {
    }

    @Override
    public void onStatusUpdated()
    {
        // Without a cast context (for example off the main thread, where CastUtil returns none) or
        // without loaded media, the update is dropped and lastState is left as it was.
        if (CastUtil.getCastContext()==null) {
            return;
        }
        if (CastUtil.getRemoteMediaInfo()==null) {
            return;
        }
        int state = CastUtil.getPlayerState();
        // For example, lastState 2 and a new state 3 give true; a following update that still
        // reads 3 gives false.
        boolean didStateChange = (this.lastState!=state);

        // update state
        this.lastState = state;

        // callback
        if (listener!=null) {
            listener.onPlayerStateChanged2(state, didStateChange);
        }
    }
}
