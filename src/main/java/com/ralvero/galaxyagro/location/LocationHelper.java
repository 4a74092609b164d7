/*
 * Uploads every locally stored location to the server in one request and clears the local store
 * once the server accepts it. The constructor reads the user id and builds the repository.
 * getAllLocations asks the repository for its rows, which come back through setLocations.
 * setLocations turns the list into a JSON array string and sends it with the user id and daily
 * transaction id. Only a 200 reply whose body reports success removes the rows, so after any other
 * outcome they stay for a later upload.
 */
package com.ralvero.galaxyagro.location;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.ralvero.galaxyagro.database.location.LocationRepository;
import com.ralvero.galaxyagro.database.location.MyLocation;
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

public class LocationHelper implements LocationRepository.SetLocations {

    LocationRepository locationRepository;
    private Context mContext;
    private String userId;
    private String dailyTranId;

    public LocationHelper(Context context, String dailyTranId) {
        mContext = context;
        // Falls back to an empty user id when none is saved in the "galaxy_agro" preferences.
        userId = context.getSharedPreferences("galaxy_agro", Context.MODE_PRIVATE).getString("user_id", "");
        this.dailyTranId = dailyTranId;
        locationRepository = new LocationRepository(mContext);
    }

    public void getAllLocations() {
        locationRepository.getLocations(this);
    }

    @Override
    public void setLocations(List<MyLocation> listLocations) {

        // The TypeToken gives Gson the full List<MyLocation> type to serialize with.
        JsonArray jsonArray = new Gson().toJsonTree(listLocations, new TypeToken<List<MyLocation>>() {
        }.getType()).getAsJsonArray();

        final String strAllLocations = jsonArray.toString();
        Log.d("AllLocations", strAllLocations);

        try {

            HashMap<String, String> params = new HashMap<>();
            params.put("userId", userId);
            params.put("dailyTranId", dailyTranId);
            params.put("strAllLocations", strAllLocations);

            MyRetrofit.getRetrofitAPI()
                    .addLocation(params)
                    .enqueue(new Callback<BaseRetroResponse>() {
                        @Override
                        public void onResponse(@NonNull Call<BaseRetroResponse> call, @NonNull Response<BaseRetroResponse> response) {
                            try {
                                if (response.body() != null) {
                                    int res = response.code();
                                    // Both checks must pass: an HTTP 200 alone does not clear the
                                    // store unless the body's status is also true.
                                    if (res == 200 && response.body().getStatus()) {
                                        locationRepository.removeALl();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<BaseRetroResponse> call, @NonNull Throwable t) {
                            t.fillInStackTrace();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
