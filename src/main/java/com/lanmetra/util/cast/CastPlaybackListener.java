/*
 * Callbacks a CastMediaCallback uses to query casting state and report session and player-state
 * changes.
 */
package com.lanmetra.util.cast;

public interface CastPlaybackListener
{
    // properties
    boolean isCastingActive();

    // methods
    void reconnect();

    void onPlayerStateChanged2(int state, boolean didStateChange);

    void stopPlayback();

    void setConnectionActive(boolean isConnectionActive);
}
