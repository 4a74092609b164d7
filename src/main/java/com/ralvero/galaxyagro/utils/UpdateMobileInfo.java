/*
 * Posts a one-off device report to the server. The constructor gathers the app version and the
 * network label, then sends them with the caller's user id, user type and coordinates as form
 * fields in a Volley POST. The request is queued on creation and runs in the background; the reply
 * and any error are only logged.
 */
package com.ralvero.galaxyagro.utils;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ralvero.galaxyagro.ClassGlobal;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the device details (model, Android and app version, network) with the current position
 * to updateMobileInfo as soon as it is created. The reply is not used.
 */
public class UpdateMobileInfo {

    public UpdateMobileInfo(Context context, final String userId, final double latitude, final double longitude, final String userType) {
        // Stays empty when the package info cannot be read, so the report still goes out with a
        // blank app version.
        String appVersion = "";
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // appVersion is assigned twice, so the anonymous request needs this final copy to read it.
        final String finalAppVersion = appVersion;
        // Taken at construction, so the label describes the network when the report was built, not
        // when it is sent.
        final String networkInfo = NetworkUtils.getNetworkInfo(context);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "updateMobileInfo",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("UpdateMobileInfo", response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("UpdateMobileInfo", String.valueOf(error));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it sends the request; every value was fixed at
                // construction, and the coordinates go as Java double text.
                Map<String, String> params = new HashMap<>();
                params.put("user_id", userId);
                params.put("latitude", String.valueOf(latitude));
                params.put("longitude", String.valueOf(longitude));
                params.put("user_type", userType);
                params.put("mobile_model", Build.MANUFACTURER + " " + Build.MODEL);
                params.put("android_version", Build.VERSION.RELEASE);
                params.put("app_version", finalAppVersion);
                params.put("network_info", networkInfo);
                return params;
            }
        };
        // Each report builds its own request queue.
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        requestQueue.add(stringRequest);
    }
}
