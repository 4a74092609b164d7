/*
 * Uploads all stored GPS info records to the server and clears the local store when the server
 * accepts them. updateGpsStatus fills static fields for the context, user id and repository. It
 * then creates an instance, which asks the repository for its rows; these come back through
 * setGpsInfo. That callback sends them as one JSON array string with the user id. Because the
 * fields are shared by all instances, a later updateGpsStatus call replaces what a pending
 * callback will use.
 */
package com.ralvero.galaxyagro.location;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.ralvero.galaxyagro.database.gps.GpsInfo;
import com.ralvero.galaxyagro.database.gps.GpsRepository;
import com.ralvero.galaxyagro.model.BaseRetroResponse;
import com.ralvero.galaxyagro.utils.MyRetrofit;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpdateGPSStatus implements GpsRepository.SetGpsInfo {

    /**
     * Static so that instance callbacks can reach the repository set by updateGpsStatus; it stays
     * null until that method runs.
     */
    private static GpsRepository gpsRepository;
    private static String userId;
    private static Context mContext;

    public static void updateGpsStatus(Context mContext) {
        UpdateGPSStatus.mContext = mContext;
        // An empty string is used when no user id is saved.
        userId = mContext.getSharedPreferences("galaxy_agro", Context.MODE_PRIVATE).getString("user_id", "");
        gpsRepository = new GpsRepository(mContext);
        (new UpdateGPSStatus()).getAllGpsInfo();
    }

    @Override
    public void setGpsInfo(final List<GpsInfo> gpsInfoList) {

        JsonArray jsonArray = new Gson().toJsonTree(gpsInfoList, new TypeToken<List<GpsInfo>>() {
        }.getType()).getAsJsonArray();

        final String strAllGpsInfo = jsonArray.toString();
        Log.d("AllLocations", strAllGpsInfo);

        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("userId", userId);
            params.put("strAllGpsInfo", strAllGpsInfo);

            MyRetrofit.getRetrofitAPI()
                    .addGpsInfo(params)
                    .enqueue(new Callback<BaseRetroResponse>() {
                        @Override
                        public void onResponse(@NonNull Call<BaseRetroResponse> call, @NonNull Response<BaseRetroResponse> response) {
                            try {
                                if (response.body() != null) {
                                    int res = response.code();
                                    // Rows are removed only on HTTP 200 with a true body status.
                                    if (res == 200 && response.body().getStatus()) {
                                        gpsRepository.removeALl();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Failures are ignored, so the records stay stored for a later upload.
                        @Override
                        public void onFailure(@NonNull Call<BaseRetroResponse> call, @NonNull Throwable t) {
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getAllGpsInfo() {
        gpsRepository.getGpsInfo(this);
    }
}
