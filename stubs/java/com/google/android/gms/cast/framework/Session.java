// Stand-in for the Google Cast framework's Session (cast-framework is not served): a connection to a receiver and
// its connection state.
package com.google.android.gms.cast.framework;

public abstract class Session {

    private boolean connected;
    private boolean connecting;

    protected Session() {
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }
}
