/*
 * Turns the active network into a short label for reporting, read afresh from ConnectivityManager
 * on each call.
 */
package com.ralvero.galaxyagro.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * The active network as text: "WIFI", "MOBILE <subtype>" (e.g. "MOBILE LTE") or "MOBILE",
     * another type name, or "NOT CONNECTED". Never null.
     */
    public static String getNetworkInfo(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo == null || !networkInfo.isConnected()) {
                return "NOT CONNECTED";
            }
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return "WIFI";
            }
            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                String subtypeName = networkInfo.getSubtypeName();
                // A missing or empty subtype name falls back to plain "MOBILE", so no trailing
                // space is sent.
                return subtypeName == null || subtypeName.isEmpty() ? "MOBILE" : "MOBILE " + subtypeName;
            }
            // Other types, such as ethernet, return the platform's own type name.
            return networkInfo.getTypeName();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
