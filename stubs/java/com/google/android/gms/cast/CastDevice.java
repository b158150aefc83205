// Stand-in for the Google Cast SDK's CastDevice (play-services-cast is not served): a receiver with its id and
// capabilities. No receiver is ever found by the stand-in, so none is created.
package com.google.android.gms.cast;

public class CastDevice {

    public static final int CAPABILITY_VIDEO_OUT = 1;
    public static final int CAPABILITY_AUDIO_OUT = 4;

    private final String deviceId;
    private final int capabilities;

    CastDevice(String deviceId, int capabilities) {
        this.deviceId = deviceId;
        this.capabilities = capabilities;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public boolean hasCapability(int capability) {
        return (capabilities & capability) == capability;
    }
}
