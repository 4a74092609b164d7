/*
 * Reads the last known position from the GPS or the network provider on each call, without asking
 * for updates. canGetLocation reports whether either provider is switched on. Each getter queries
 * its provider afresh, so a latitude and a longitude read in two calls can come from different
 * fixes.
 */
package com.ralvero.galaxyagro.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The last known positions of the GPS and network providers, read when asked. A coordinate is 0
 * when the provider has none (or location permission is missing).
 */
public class GPSTracker {

    private LocationManager locationManager;

    public GPSTracker(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public boolean canGetLocation() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public double getNetworkLatitude() {
        Location location = getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        return location != null ? location.getLatitude() : 0;
    }

    public double getNetworkLongitude() {
        Location location = getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        return location != null ? location.getLongitude() : 0;
    }

    public double getGPSLatitude() {
        Location location = getLastKnownLocation(LocationManager.GPS_PROVIDER);
        return location != null ? location.getLatitude() : 0;
    }

    public double getGPSLongitude() {
        Location location = getLastKnownLocation(LocationManager.GPS_PROVIDER);
        return location != null ? location.getLongitude() : 0;
    }

    private Location getLastKnownLocation(String provider) {
        try {
            return locationManager.getLastKnownLocation(provider);
        } catch (SecurityException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }
}
