/*
 * Answers whether an active network is connected, through the system ConnectivityManager; it is
 * false when that service or any active network is missing.
 */
package com.ralvero.galaxyagro.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ClassConnectionDetector {

    private Context mContext;

    public ClassConnectionDetector(Context context) {
        this.mContext = context;
    }

    public boolean isConnectingToInternet() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // A network that is still connecting counts as not connected.
            return networkInfo != null && networkInfo.isConnected();
        }
        return false;
    }
}
