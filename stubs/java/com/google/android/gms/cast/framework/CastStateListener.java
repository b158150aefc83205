// Stand-in for the Google Cast framework's CastStateListener (cast-framework is not served): told when the cast state
// (1 no devices, 2 not connected, 3 connecting, 4 connected) changes.
package com.google.android.gms.cast.framework;

public interface CastStateListener {

    void onCastStateChanged(int newState);
}
