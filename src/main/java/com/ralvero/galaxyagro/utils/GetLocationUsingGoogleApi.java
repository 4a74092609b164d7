package com.ralvero.galaxyagro.utils;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.ralvero.galaxyagro.greendaodb.TblLocationMaster;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Current position for the screens. mRequestLocationUpdates asks for fresh fixes (fused provider
 * where Play services run, else LocationManager) and passes one on through
 * Utilities.broadcastLocation: the first fix within MIN_LOCATION_RADIUS metres of accuracy, or the
 * MIN_LOCATION_CHECK_COUNT-th fix. Without Play services the last known position is passed on
 * when there is one. Every fresh fix is also kept as route history (TblLocationMaster) and as the
 * "currentLatitude"/"currentLongitude" preferences.
 */
public class GetLocationUsingGoogleApi {

    // Set at login from the server's minLocationRadius / minLocationCheckCount.
    public static int MIN_LOCATION_RADIUS = 50;
    public static int MIN_LOCATION_CHECK_COUNT = 3;
    // Fixes received for the current request. Callers reset the three values below before each
    // request.
    public static int locationCallCount = 0;
    // Requests started since the last reset
    public static int locationRequestCount = 0;
    // true while the current request has not passed a fix on yet
    public static boolean checkLocationForCount = true;

    private static final long UPDATE_INTERVAL = 2000;

    private Context mContext;
    private LocationManager locationManager;
    private FusedLocationProviderClient fusedLocationClient;
    private LocationCallback locationCallback;
    private LocationListener locationListener;
    private Location mLocation;
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable stopUpdatesRunnable;

    public GetLocationUsingGoogleApi(Context context, Activity activity) {
        mContext = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // The login values are kept in the preferences too, so they survive a restart
        MIN_LOCATION_RADIUS = context.getSharedPreferences("galaxy_agro", Context.MODE_PRIVATE).getInt("minLocationRadius", MIN_LOCATION_RADIUS);
        MIN_LOCATION_CHECK_COUNT = context.getSharedPreferences("galaxy_agro", Context.MODE_PRIVATE).getInt("minLocationCheckCount", MIN_LOCATION_CHECK_COUNT);

        mLocation = getLastKnownLocation();

        if (isGooglePlayServicesAvailable()) {
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
            locationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(@NonNull LocationResult locationResult) {
                    onNewLocation(locationResult.getLastLocation());
                }
            };
            try {
                fusedLocationClient.getLastLocation().addOnSuccessListener(activity, new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        if (location != null) {
                            mLocation = location;
                        }
                    }
                });
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean canGetLocation() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * The latest position known, or null when there is none yet.
     */
    public Location getLocation() {
        if (mLocation == null) {
            mLocation = getLastKnownLocation();
        }
        return mLocation;
    }

    public void mRequestLocationUpdates() {
        locationRequestCount++;
        removeLocationUpdates();

        if (fusedLocationClient != null) {
            try {
                fusedLocationClient.requestLocationUpdates(createLocationRequest(), locationCallback, Looper.getMainLooper())
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                e.printStackTrace();
                                requestLocationManagerUpdates();
                            }
                        });
            } catch (SecurityException e) {
                e.printStackTrace();
                requestLocationManagerUpdates();
            }
        } else {
            requestLocationManagerUpdates();
        }

        // Give up after the same time the screens wait (their own fallback then sends a position)
        int locationTryTimeout = mContext.getSharedPreferences("galaxy_agro", Context.MODE_PRIVATE).getInt("locationTryTimeout", 30);
        stopUpdatesRunnable = new Runnable() {
            @Override
            public void run() {
                removeLocationUpdates();
            }
        };
        handler.postDelayed(stopUpdatesRunnable, locationTryTimeout * 1000L);
    }

    /**
     * Asks Play services to switch location on (the answer comes to the activity's
     * onActivityResult with requestCode). Returns false when Play services are not there, so the
     * caller can offer the system settings instead.
     */
    public boolean enableGps(final Activity activity, final int requestCode) {
        if (fusedLocationClient == null) {
            return false;
        }
        LocationSettingsRequest settingsRequest = new LocationSettingsRequest.Builder()
                .addLocationRequest(createLocationRequest())
                .setAlwaysShow(true)
                .build();
        LocationServices.getSettingsClient(activity).checkLocationSettings(settingsRequest)
                .addOnFailureListener(activity, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        if (e instanceof ResolvableApiException) {
                            try {
                                ((ResolvableApiException) e).startResolutionForResult(activity, requestCode);
                            } catch (IntentSender.SendIntentException sendEx) {
                                sendEx.printStackTrace();
                            }
                        }
                    }
                });
        return true;
    }

    private LocationRequest createLocationRequest() {
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setInterval(UPDATE_INTERVAL);
        locationRequest.setFastestInterval(UPDATE_INTERVAL / 2);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        return locationRequest;
    }

    /**
     * Without a working fused provider: the last known position is passed on at once; when there
     * is none, the GPS and network providers are asked for fresh fixes.
     */
    private void requestLocationManagerUpdates() {
        Location lastKnownLocation = getLastKnownLocation();
        if (lastKnownLocation != null) {
            mLocation = lastKnownLocation;
            if (checkLocationForCount) {
                checkLocationForCount = false;
                new Utilities(mContext).broadcastLocation(mContext, lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());
            }
            return;
        }

        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(@NonNull Location location) {
                onNewLocation(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(@NonNull String provider) {
            }

            @Override
            public void onProviderDisabled(@NonNull String provider) {
            }
        };
        try {
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, UPDATE_INTERVAL, 0, locationListener, Looper.getMainLooper());
            }
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, UPDATE_INTERVAL, 0, locationListener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    private void onNewLocation(Location location) {
        if (location == null) {
            return;
        }
        mLocation = location;
        saveRouteLocation(location);
        // the farmer screens fall back to these when no helper has a fix
        mContext.getSharedPreferences("galaxy_agro", Context.MODE_PRIVATE).edit()
                .putString("currentLatitude", String.valueOf(location.getLatitude()))
                .putString("currentLongitude", String.valueOf(location.getLongitude()))
                .apply();

        if (!checkLocationForCount) {
            return;
        }
        locationCallCount++;
        if (location.getAccuracy() <= MIN_LOCATION_RADIUS || locationCallCount >= MIN_LOCATION_CHECK_COUNT) {
            checkLocationForCount = false;
            removeLocationUpdates();
            new Utilities(mContext).broadcastLocation(mContext, location.getLatitude(), location.getLongitude());
        }
    }

    private void removeLocationUpdates() {
        if (stopUpdatesRunnable != null) {
            handler.removeCallbacks(stopUpdatesRunnable);
            stopUpdatesRunnable = null;
        }
        if (fusedLocationClient != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
            locationListener = null;
        }
    }

    private void saveRouteLocation(Location location) {
        try {
            String dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(location.getTime()));
            ((App) mContext.getApplicationContext()).getDaoSession().getTblLocationMasterDao()
                    .insert(new TblLocationMaster(null, location.getLatitude(), location.getLongitude(), dateTime));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The newest of the providers' last known positions.
     */
    private Location getLastKnownLocation() {
        Location bestLocation = null;
        try {
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (bestLocation == null || location.getTime() > bestLocation.getTime())) {
                    bestLocation = location;
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return bestLocation;
    }

    private boolean isGooglePlayServicesAvailable() {
        try {
            return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mContext) == ConnectionResult.SUCCESS;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
