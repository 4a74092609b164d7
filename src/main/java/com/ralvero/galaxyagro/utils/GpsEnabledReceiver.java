package com.ralvero.galaxyagro.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.ralvero.galaxyagro.database.gps.GpsInfo;
import com.ralvero.galaxyagro.database.gps.GpsRepository;

/**
 * Records each switch of the GPS provider (on or off) as a GpsInfo row, which is uploaded later.
 * The other actions ActHome registers it for are ignored.
 */
public class GpsEnabledReceiver extends BroadcastReceiver {

    // last state recorded; one switch sends several PROVIDERS_CHANGED broadcasts, and every
    // ActHome started registers a receiver of its own
    private static Boolean lastGpsEnabled;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction())) {
            return;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (lastGpsEnabled != null && lastGpsEnabled == isGpsEnabled) {
            return;
        }
        lastGpsEnabled = isGpsEnabled;

        GpsInfo gpsInfo = new GpsInfo();
        gpsInfo.setGpsStatus(isGpsEnabled ? "ON" : "OFF");
        gpsInfo.setTime(System.currentTimeMillis());
        new GpsRepository(context).insertGpsInfo(gpsInfo);
    }
}
