/*
 * Runs location tracking as an Android service. Each fused-provider fix is reverse-geocoded and
 * stored in the local location database with its distance from the previous stored point. It is
 * also checked against a shop-in radius, which may send a shop-out event to the server. Clients
 * bind through LocalBinder and call requestLocationUpdates, which sets the wanted flag in Common,
 * starts the service and registers the callback. When the last client unbinds while updates are
 * wanted, the service moves to the foreground, and binding moves it back. Tracking stops through
 * removeLocationUpdates, a start carrying the notification extra, or a fix taken at 23:00 or
 * later.
 */
package com.ralvero.galaxyagro.location;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.ralvero.galaxyagro.ClassGlobal;
import com.ralvero.galaxyagro.R;
import com.ralvero.galaxyagro.database.location.LocationRepository;
import com.ralvero.galaxyagro.database.location.MyLocation;
import com.ralvero.galaxyagro.making.Activity.ActHome;
import com.ralvero.galaxyagro.utils.BatteryUtils;
import com.ralvero.galaxyagro.utils.GPSTracker;
import com.ralvero.galaxyagro.utils.NetworkUtils;
import com.ralvero.galaxyagro.utils.SharedPreferencesGlobal;
import com.ralvero.galaxyagro.utils.Utilities;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class MyLocationService extends Service {

    private static final String CHANNEL_ID = "channelId";
    private static final String EXTRA_STARTED_FROM_NOTIFICATION = "com.demo.backgroundlocationqstarted_from_notification";
    /**
     * Handed to bound clients; it gives them this service instance.
     */
    private final IBinder mBinder = new LocalBinder();

    /**
     * Five minutes: 1000 * 60 * 5 = 300000 ms, used as the requested update interval.
     */
    private static final long UPDATE_INTERVAL_IN_MIL = 1000 * 60 * 5;
    private static final long FASTEST_UPDATE_INTERVAL_IN_MUL = 1000 * 60 * 2 + (1000 * 30);
    private static final int NOTI_ID = 101;
    /**
     * Set on a configuration change and cleared on bind, so an unbind caused by that change does
     * not start the foreground notification.
     */
    private boolean mChangingConfiguration = false;
    private NotificationManager mNotificationManager;


    private LocationRequest mLocationRequest;
    private FusedLocationProviderClient mFusedLocationProviderClient;
    private Location mLocation;
    private List<Location> mLocations;
    private Handler mServiceHandler;
    private LocationCallback mLocationCallback;
    private LocationRepository locationRepository;

    @Override
    public void onCreate() {
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
        // Only the latest fix of each delivered batch is processed.
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                onNewLocation(locationResult.getLastLocation());
            }
        };

        createLocationRequest();
        // Seeds mLocation with the provider's cached fix, if any, before live updates arrive.
        getLastLocation();
        HandlerThread handlerThread = new HandlerThread("LocationTest");
        handlerThread.start();

        mServiceHandler = new Handler(handlerThread.getLooper());
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O; IMPORTANCE_LOW with no sound keeps the
        // ongoing notification quiet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "NEW", NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setSound(null, null);
            notificationChannel.setShowBadge(false);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mChangingConfiguration = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start intent carrying this extra set to true, as built in getNotification, stops
        // updates and the service; any other start does nothing further.
        boolean startedFromNotification = intent.getBooleanExtra(EXTRA_STARTED_FROM_NOTIFICATION, false);

        if (startedFromNotification) {
            removeLocationUpdates();
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    public void removeLocationUpdates() {

        // The wanted flag is cleared only after unregistering succeeds; if unregistering throws,
        // the flag is set back to true.
        try {
            mFusedLocationProviderClient.removeLocationUpdates(mLocationCallback);
            Common.setRequestingLocationUpdates(this, false);
            stopSelf();
        } catch (Exception e) {
            Common.setRequestingLocationUpdates(this, true);
            e.printStackTrace();
        }
    }

    private void getLastLocation() {
        try {
            mFusedLocationProviderClient.getLastLocation()
                    .addOnCompleteListener(new OnCompleteListener<Location>() {
                        @Override
                        public void onComplete(@NonNull Task<Location> task) {
                            // A successful task can still yield null when the provider has no
                            // cached fix, so both conditions are checked.
                            if (task.isSuccessful() && task.getResult() != null) {
                                mLocation = task.getResult();
                            } else {
                                Log.d("FAILED", "Failed to get Location");
                            }
                        }
                    });
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    private void createLocationRequest() {

        // Asks for high-accuracy fixes every UPDATE_INTERVAL_IN_MIL milliseconds.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MIL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Handles each fix in this order: reverse-geocode and save to the database, run the shop-out
     * distance check, refresh the notification while in the foreground, then apply the late-hour
     * stop.
     */
    private void onNewLocation(Location lastLocation) {

        mLocation = lastLocation;
        // The returned address is not used here; this call also saves the fix through
        // saveLocationToDatabase.
        getCompleteAddressString(mLocation);
        calculateDistance(mLocation);
        if (isServiceRunningInForeground(this)) {
            mNotificationManager.notify(NOTI_ID, getNotification());
        }

        // Stop tracking late in the evening
        int hours = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // HOUR_OF_DAY runs from 0 to 23, so any fix taken from 23:00 to 23:59 local time stops
        // tracking, after that fix has been saved.
        if (hours >= 23) {
            removeLocationUpdates();
        }
    }

    private Notification getNotification() {

        Intent intent = new Intent(this, MyLocationService.class);
        // Common.getLocationText ignores its argument, so the ticker text is the same for every
        // fix.
        String text = Common.getLocationText(mLocation);
        intent.putExtra(EXTRA_STARTED_FROM_NOTIFICATION, true);
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent mainIntent = new Intent(this, ActHome.class);
        PendingIntent titlePendingIntent = PendingIntent.getService(this, 0, mainIntent, PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setContentTitle("Welcome ToGalaxyAgro")
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker(text)
                .setSound(null)
                .setVibrate(null)
                .setWhen(System.currentTimeMillis());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Must match the channel created in onCreate, or the notification is not shown on
            // Android O and later.
            builder.setChannelId(CHANNEL_ID);
        }
        return builder.build();
    }

    /**
     * Finds this class among the running services by class name and returns its foreground flag;
     * returns false when the class is not listed.
     */
    private boolean isServiceRunningInForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (getClass().getName().equals(service.service.getClassName())) {
                return service.foreground;
            }
        }
        return false;
    }

    /**
     * Order matters. The flag is saved first so that onUnbind sees it. startService makes the
     * service started as well as bound, so it keeps running after clients unbind.
     */
    public void requestLocationUpdates() {
        Common.setRequestingLocationUpdates(this, true);
        startService(new Intent(getApplicationContext(), MyLocationService.class));
        try {
            // Callbacks are delivered on the looper of the calling thread; a SecurityException is
            // thrown and logged when location permission is missing.
            mFusedLocationProviderClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The repository is created only here and in onRebind, so saving fixes relies on a client
        // having bound first.
        locationRepository = new LocationRepository(this);
        // Leaves the foreground state while a client is bound; the notification is removed with
        // it.
        stopForeground(true);
        mChangingConfiguration = false;
        return mBinder;
    }


    @Override
    public void onRebind(final Intent intent) {
        locationRepository = new LocationRepository(this);
        stopForeground(true);
        mChangingConfiguration = false;
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Promotes the service to the foreground only when the last client leaves for a reason
        // other than a configuration change and updates are still wanted.
        if (!mChangingConfiguration && Common.requestingLocationUpdates(this)) {
            startForeground(NOTI_ID, getNotification());
        }
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        // Drops pending work and ends the handler thread started in onCreate.
        mServiceHandler.removeCallbacksAndMessages(null);
        mServiceHandler.getLooper().quit();
        super.onDestroy();
    }

    /**
     * Builds a MyLocation from the fix and inserts it. The stored distance is measured from the
     * previous point saved under "lastLatitudeDetails" and "lastLongitudeDetails", which are then
     * overwritten with this fix.
     */
    void saveLocationToDatabase(Location mLocation, String address) {

        MyLocation myLocation = new MyLocation();
        Double dis = 0.0;

        SharedPreferences sharedPreferences = getSharedPreferences("galaxy_agro", MODE_PRIVATE);
        final float latitude = sharedPreferences.getFloat("lastLatitudeDetails", 0);
        final float longitude = sharedPreferences.getFloat("lastLongitudeDetails", 0);

        // A stored latitude or longitude of exactly 0, including the first-run default, means
        // there is no previous point: the distance stays 0.0 and only the coordinates are saved.
        if (latitude != 0 && longitude != 0) {

            Location oldLocation = new Location("");
            oldLocation.setLatitude(latitude);
            oldLocation.setLongitude(longitude);

            Location newLocation = new Location("");
            newLocation.setLatitude(mLocation.getLatitude());
            newLocation.setLongitude(mLocation.getLongitude());

            float dist = 0;
            if (oldLocation.getLatitude() != 0) {
                dist = oldLocation.distanceTo(newLocation);
            }
            DecimalFormat decimalFormat = null;
            try {

                decimalFormat = new DecimalFormat("##.00");
                // Rounds the meters from distanceTo to two decimals by formatting and parsing back
                // with the same pattern; for example, 123.456 becomes "123.46" and then 123.46.
                dis = decimalFormat.parse(decimalFormat.format(dist)).doubleValue();
            } catch (ParseException e) {
                e.printStackTrace();
            }

            SharedPreferences.Editor editor = getSharedPreferences("galaxy_agro", MODE_PRIVATE).edit();
            // Coordinates are stored as float, which keeps about seven significant digits.
            editor.putFloat("lastLatitudeDetails", (float) mLocation.getLatitude());
            editor.putFloat("lastLongitudeDetails", (float) mLocation.getLongitude());
            editor.commit();

        } else {
            SharedPreferences.Editor editor = getSharedPreferences("galaxy_agro", MODE_PRIVATE).edit();
            editor.putFloat("lastLatitudeDetails", (float) mLocation.getLatitude());
            editor.putFloat("lastLongitudeDetails", (float) mLocation.getLongitude());
            editor.commit();
        }

        myLocation.setLatitude(mLocation.getLatitude());
        myLocation.setLongitude(mLocation.getLongitude());
        myLocation.setTime(mLocation.getTime());
        myLocation.setAccuracy(String.valueOf(mLocation.getAccuracy()));
        myLocation.setProvider(mLocation.getProvider());
        myLocation.setAddress(address);
        // Stored as text, for example "123.46", or "0.0" when there was no previous point.
        myLocation.setDistance(String.valueOf(dis));

        locationRepository.insertLocation(myLocation);
    }

    /**
     * Reverse-geocodes the fix into its address lines, each followed by a newline, then saves the
     * fix with that text. The Geocoder call blocks the thread that delivers location callbacks.
     */
    private String getCompleteAddressString(Location mLocation) {
        String strAdd = "";
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(mLocation.getLatitude(), mLocation.getLongitude(), 1);
            // An empty list makes get(0) throw. That exception, like any geocoder failure, is
            // caught and leaves the address empty, and the fix is still saved.
            if (addresses != null) {
                Address returnedAddress = addresses.get(0);
                StringBuilder strReturnedAddress = new StringBuilder();
                // getMaxAddressLineIndex gives the last index, so the bound is inclusive; it is -1
                // when there are no lines, which gives an empty string.
                for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
                    strReturnedAddress.append(returnedAddress.getAddressLine(i)).append("\n");
                }
                strAdd = strReturnedAddress.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        saveLocationToDatabase(mLocation, strAdd);
        return strAdd;
    }

    /**
     * Returned from onBind so clients in the same process can call this service's methods
     * directly.
     */
    public class LocalBinder extends Binder {
        public MyLocationService getService() {

            return MyLocationService.this;
        }
    }

    /**
     * Sends a shop-out event when the user is currently shopped in and the fix lies farther than
     * the shop-in/out radius from the point saved under "lastLatitude" and "lastLongitude".
     */
    private void calculateDistance(Location newLocation) {

        Utilities utilities = new Utilities();
        GPSTracker gpsTracker = new GPSTracker(this);

        Location oldLocation = new Location("");
        SharedPreferences sharedPreferences = getSharedPreferences("galaxy_agro", MODE_PRIVATE);


        oldLocation.setLatitude(sharedPreferences.getFloat("lastLatitude", 0));
        oldLocation.setLongitude(sharedPreferences.getFloat("lastLongitude", 0));

        double distanceTo = 0;
        // With no saved point the latitude reads 0, so the distance stays 0 and no event is sent.
        if (oldLocation.getLatitude() != 0) {
            distanceTo = oldLocation.distanceTo(newLocation);
        }

        // The radius in meters comes from a string preference that defaults to "50"; a value that
        // is not an integer string throws NumberFormatException.
        int userShopInOutDifference = Integer.parseInt(sharedPreferences.getString("shopInOutDistance", "50"));

        String lastShopInOutStatus = SharedPreferencesGlobal.getInstance(this).getIsUserShopIn() ? "1" : "0";

        // Example: while shopped in with a radius of 50, a fix 75 m from the saved point sends
        // status "0", while a fix at 30 m sends nothing.
        if (distanceTo > userShopInOutDifference && lastShopInOutStatus.equals("1")) {

            HashMap<String, String> params = new HashMap<>();
            String locationHistory = utilities.getLocationRouteHistory();
            String geoAddress = ClassGlobal.getGeoAddress(this, newLocation.getLatitude(), newLocation.getLongitude());

            params.put("locationHistoryString", locationHistory);
            params.put("differenceByAndroid", String.valueOf(distanceTo));
            params.put("shopInOutDistance", String.valueOf(userShopInOutDifference));
            params.put("userId", sharedPreferences.getString("user_id", ""));
            params.put("outletId", sharedPreferences.getString("lastOutletId", ""));
            params.put("farmerId", sharedPreferences.getString("lastFarmerId", ""));

            params.put("shopInOutStatus", "0");
            params.put("latitude", String.valueOf(newLocation.getLatitude()));
            params.put("longitude", String.valueOf(newLocation.getLongitude()));
            params.put("networkLatitude", String.valueOf(gpsTracker.getNetworkLatitude()));
            params.put("networkLongitude", String.valueOf(gpsTracker.getNetworkLongitude()));
            params.put("gpsLatitude", String.valueOf(gpsTracker.getGPSLatitude()));
            params.put("gpsLongitude", String.valueOf(gpsTracker.getGPSLongitude()));
            params.put("geoAddress", geoAddress);

            String networkInfo = NetworkUtils.getNetworkInfo(this);
            int percentage = BatteryUtils.getBatteryPercentage(this);
            params.put("strNetworkInfo", networkInfo); //Network Info
            params.put("strBatteryInfo", String.valueOf(percentage)); //Battery Info

            params.put("lastShopInOutStatus", "");
            params.put("lastOutletId", "");
            params.put("lastFarmerId", "");
            Utilities.sendShopInOut(params);

            // Once the event is handed off, the shopped-in flag is cleared, so later fixes send no
            // further shop-out until the user shops in again.
            if (SharedPreferencesGlobal.getInstance(getApplicationContext()).getIsUserShopIn())
                SharedPreferencesGlobal.getInstance(this).setIsUserShopIn(false);
        }
        Log.d("ShopInShopOut", distanceTo + "  == " + userShopInOutDifference + " === " + sharedPreferences.getString("lastOutletId", ""));
    }

}
