/*
 * Holds one URL per video mode: six m3u8 and seven mp4 resolutions, plus one shared slot for any
 * mode the switches do not list. setUrl and getUrlForMode map a VideoMode to its field through
 * matching switches, so a mode added to one switch must be added to the other.
 * getDeviceRelevantVideoMode picks an mp4 mode from the display density and from which URLs are
 * set. getDeviceRelevantUrl and isKnownAndroidCompliant both build on that choice.
 */
package com.lanmetra.util;

import java.net.URL;

public class VideoResourceSet {

    private URL m3u8_320Url;
    private URL m3u8_480Url;
    private URL m3u8_720Url;
    private URL m3u8_1080Url;
    private URL m3u8_2kUrl;
    private URL m3u8_4kUrl;

    private URL mp4_320Url;
    private URL mp4_360Url;
    private URL mp4_480Url;
    private URL mp4_720Url;
    private URL mp4_1080Url;
    private URL mp4_2kUrl;
    private URL mp4_4kUrl;

    /**
     * Shared slot for every mode without its own case, such as VideoMode.Unknown, so two such
     * modes overwrite each other's URL.
     */
    private URL unresolved;

    /**
     * A later call for the same mode replaces the stored URL, and passing null clears it. A null
     * mode throws NullPointerException at the switch.
     */
    public void setUrl(VideoMode mode, URL url) {
        switch (mode) {
            case m3u8_320:
                m3u8_320Url = url;
                break;
            case m3u8_480:
                m3u8_480Url = url;
                break;
            case m3u8_720:
                m3u8_720Url = url;
                break;
            case m3u8_1080:
                m3u8_1080Url = url;
                break;
            case m3u8_2k:
                m3u8_2kUrl = url;
                break;
            case m3u8_4k:
                m3u8_4kUrl = url;
                break;
            case mp4_320:
                mp4_320Url = url;
                break;
            case mp4_360:
                mp4_360Url = url;
                break;
            case mp4_480:
                mp4_480Url = url;
                break;
            case mp4_720:
                mp4_720Url = url;
                break;
            case mp4_1080:
                mp4_1080Url = url;
                break;
            case mp4_2k:
                mp4_2kUrl = url;
                break;
            case mp4_4k:
                mp4_4kUrl = url;
                break;
            default:
                unresolved = url;
                break;
        }
    }

    /**
     * Returns null for a mode whose URL was never set; any unlisted mode reads the shared
     * unresolved slot.
     */
    public URL getUrlForMode(VideoMode mode) {
        switch (mode) {
            case m3u8_320:
                return m3u8_320Url;
            case m3u8_480:
                return m3u8_480Url;
            case m3u8_720:
                return m3u8_720Url;
            case m3u8_1080:
                return m3u8_1080Url;
            case m3u8_2k:
                return m3u8_2kUrl;
            case m3u8_4k:
                return m3u8_4kUrl;
            case mp4_320:
                return mp4_320Url;
            case mp4_360:
                return mp4_360Url;
            case mp4_480:
                return mp4_480Url;
            case mp4_720:
                return mp4_720Url;
            case mp4_1080:
                return mp4_1080Url;
            case mp4_2k:
                return mp4_2kUrl;
            case mp4_4k:
                return mp4_4kUrl;
            default:
                return unresolved;
        }
    }

    /**
     * Checks in this order: on a high-density display 720 then 480, then 360 and 320 on any
     * display. m3u8 and the 1080, 2k and 4k mp4 URLs are never chosen. Example: with only mp4_480
     * and mp4_360 set, a high-density display gets mp4_480 and any other display gets mp4_360;
     * with only mp4_720 set, a low-density display gets Unknown.
     */
    public VideoMode getDeviceRelevantVideoMode() {
        if (Device.displayIsHighDensity() && mp4_720Url != null) {
            return VideoMode.mp4_720;
        } else if (Device.displayIsHighDensity() && mp4_480Url != null) {
            return VideoMode.mp4_480;
        } else if (mp4_360Url != null) {
            return VideoMode.mp4_360;
        } else if (mp4_320Url != null) {
            return VideoMode.mp4_320;
        } else {
            return VideoMode.Unknown;
        }
    }

    /**
     * When no suitable mp4 URL is set, the mode is Unknown, which falls to the default case, so
     * this returns the unresolved slot, or null if that was never set.
     */
    public URL getDeviceRelevantUrl() {
        return getUrlForMode(getDeviceRelevantVideoMode());
    }

    /**
     * Every mp4 case yields true, but the chosen mode can only be mp4 320, 360, 480, 720 or
     * Unknown. So this is false exactly when getDeviceRelevantVideoMode finds no usable mp4 URL.
     */
    public boolean isKnownAndroidCompliant() {
        boolean compliant;
        switch (getDeviceRelevantVideoMode()) {
            case mp4_320:
                compliant = true;
                break;
            case mp4_360:
                compliant = true;
                break;
            case mp4_480:
                compliant = true;
                break;
            case mp4_720:
                compliant = true;
                break;
            case mp4_1080:
                compliant = true;
                break;
            case mp4_2k:
                compliant = true;
                break;
            case mp4_4k:
                compliant = true;
                break;
            default:
                compliant = false;
                break;
        }
        return compliant;
    }

}
