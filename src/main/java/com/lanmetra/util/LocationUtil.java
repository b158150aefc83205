package com.lanmetra.util;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.google.android.maps.GeoPoint;
import com.lanmetra.thechurchapp.TheChurchApp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The device's location for the location screens and the web pages that ask for it, from the
 * platform's LocationManager, and the distances shown to the user (in miles).
 */
public class LocationUtil implements LocationListener {

    /**
     * Receives a location asked for with {@link #getLastLocation(LocationCallback)}; callbacks are
     * kept by their id, so a screen that asks again is called once.
     */
    public interface LocationCallback {
        String getCallbackId();

        void onLocation(Location location);

        void onError(String errorMessage);
    }

    /**
     * The maps the device can show.
     */
    public enum LocationProvider {
        GOOGLE,
        AMAZON,
        NONE
    }

    private static final String TAG = "LocationUtil";
    private static final float METERS_PER_MILE = 1609.344f;

    private static LocationUtil instance = null;

    private Location lastLocation = null;
    private final Map<String, LocationCallback> callbacks = new LinkedHashMap<String, LocationCallback>();
    private boolean updating = false;

    public static LocationUtil getInstance() {
        if (instance == null) {
            instance = new LocationUtil();
        }
        return instance;
    }

    /**
     * Amazon's maps on Amazon devices, Google's where Play services run, else none.
     */
    public static LocationProvider getCurrentProvider() {
        if ("Amazon".equalsIgnoreCase(Build.MANUFACTURER)) {
            return LocationProvider.AMAZON;
        }
        if (AppUtil.isPlayServicesAvailable(TheChurchApp.getAppContext())) {
            return LocationProvider.GOOGLE;
        }
        return LocationProvider.NONE;
    }

    /**
     * @return the meters between the device and the location, or -1 when either is unknown
     */
    public static float distanceFromLocation(com.lanmetra.thechurchapp.handlers.location.Location location) {
        Location current = getInstance().getLastLocation(null);
        if (current == null || location == null || !location.hasPosition()) {
            return -1;
        }
        float[] results = new float[1];
        Location.distanceBetween(current.getLatitude(), current.getLongitude(), location.getLatitude(), location.getLongitude(), results);
        return results[0];
    }

    public static String formatDistance(float meters) {
        return String.format(Locale.getDefault(), "%.1f mi", meters / METERS_PER_MILE);
    }

    public static double getMilesBetween(double fromLatitude, double fromLongitude, double toLatitude, double toLongitude) {
        float[] results = new float[1];
        Location.distanceBetween(fromLatitude, fromLongitude, toLatitude, toLongitude, results);
        return results[0] / METERS_PER_MILE;
    }

    /**
     * Returns the last known location. When none is known and a callback is given, asks the
     * platform for a location (and the user for the permission when needed); the callback gets it.
     */
    public Location getLastLocation(LocationCallback callback) {
        Location known = findLastKnownLocation();
        if (known == null && callback != null) {
            if (!TheChurchApp.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                // the screen asks again once the user answered
                TheChurchApp.requestLocationPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            } else {
                callbacks.put(callback.getCallbackId(), callback);
                startUpdates();
            }
        }
        return known;
    }

    /**
     * Starts looking for the device's location, for {@link #getCurrentLocation()}.
     */
    public void setCurrentLocationAsync() {
        if (TheChurchApp.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            startUpdates();
        }
    }

    /**
     * @return the last known location as a map point, or null
     */
    public GeoPoint getCurrentLocation() {
        Location location = findLastKnownLocation();
        if (location == null) {
            return null;
        }
        return new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
    }

    private LocationManager getLocationManager() {
        return (LocationManager) TheChurchApp.getAppContext().getSystemService(Context.LOCATION_SERVICE);
    }

    private Location findLastKnownLocation() {
        if (!TheChurchApp.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            return lastLocation;
        }
        LocationManager manager = getLocationManager();
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (lastLocation == null || location.getTime() > lastLocation.getTime())) {
                    lastLocation = location;
                }
            }
        } catch (SecurityException e) {
            Log.w(TAG, "Location not permitted", e);
        }
        return lastLocation;
    }

    private void startUpdates() {
        if (updating) {
            return;
        }
        LocationManager manager = getLocationManager();
        List<String> providers = new ArrayList<String>();
        for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            if (manager.isProviderEnabled(provider)) {
                providers.add(provider);
            }
        }
        if (providers.isEmpty()) {
            fail("Location services are disabled");
            return;
        }
        try {
            for (String provider : providers) {
                manager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
            }
            updating = true;
        } catch (SecurityException e) {
            fail("Authorization Denied");
        }
    }

    private void stopUpdates() {
        getLocationManager().removeUpdates(this);
        updating = false;
    }

    private List<LocationCallback> takeCallbacks() {
        List<LocationCallback> pending = new ArrayList<LocationCallback>(callbacks.values());
        callbacks.clear();
        return pending;
    }

    private void fail(String message) {
        for (LocationCallback callback : takeCallbacks()) {
            callback.onError(message);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
        stopUpdates();
        for (LocationCallback callback : takeCallbacks()) {
            callback.onLocation(location);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
