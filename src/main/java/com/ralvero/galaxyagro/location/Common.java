/*
 * Stores and reads the flag saying whether location updates are wanted, kept in the app's default
 * shared preferences rather than the "galaxy_agro" file used elsewhere, and supplies fixed
 * notification text.
 */
package com.ralvero.galaxyagro.location;

import android.content.Context;
import android.location.Location;
import android.preference.PreferenceManager;

public class Common {

    public static final String KEY_REQUESTING_LOCATION_UPDATES = "LocationUpdates";

    public static void setRequestingLocationUpdates(Context context, boolean yesNo) {

        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(KEY_REQUESTING_LOCATION_UPDATES, yesNo)
                .apply();
    }

    public static boolean requestingLocationUpdates(Context context) {
        // Reads false when the flag has never been written.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_REQUESTING_LOCATION_UPDATES, false);

    }

    public static String getLocationText(Location mLocation) {

        // Returns fixed text; the location argument is not read.
        return "Welcome to 2131886109";
    }

    public static CharSequence getNotificationTitle() {

        return "2131886109";
    }
}
