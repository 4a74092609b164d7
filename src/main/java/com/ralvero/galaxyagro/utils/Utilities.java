package com.ralvero.galaxyagro.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.gson.Gson;
import com.ralvero.galaxyagro.ClassGlobal;
import com.ralvero.galaxyagro.R;
import com.ralvero.galaxyagro.greendaodb.TblLocationMaster;
import com.ralvero.galaxyagro.greendaodb.TblLocationMasterDao;
import com.ralvero.galaxyagro.model.BaseRetroResponse;

import java.util.List;
import java.util.Map;

/**
 * Route history (the fixes kept in TblLocationMaster since the last visit or punch was sent),
 * the location-fix broadcast, shop in/out records, and a shared progress dialog.
 */
public class Utilities {

    private static ProgressDialog progressDialog;

    private Context mContext;

    public Utilities(Context context) {
        this.mContext = context;
    }

    /**
     * For code without a context at hand; uses the application.
     */
    public Utilities() {
        this.mContext = App.instance;
    }

    private TblLocationMasterDao getLocationMasterDao() {
        return ((App) mContext.getApplicationContext()).getDaoSession().getTblLocationMasterDao();
    }

    /**
     * The stored route as a JSON array of {id, latitude, longitude, dateTime}, oldest first; "[]"
     * when there is none. Never null.
     */
    public String getLocationRouteHistory() {
        try {
            List<TblLocationMaster> locationMasters = getLocationMasterDao().loadAll();
            return new Gson().toJson(locationMasters);
        } catch (Exception e) {
            e.printStackTrace();
            return "[]";
        }
    }

    /**
     * Clears the route history once it has been sent.
     */
    public void truncateDatabase() {
        try {
            getLocationMasterDao().deleteAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the fix to ActHome's and the screens' receivers (BROADCAST_NAME) and to
     * FragmentPinLocation's (BROADCAST_NAME_FRAGMENT). The package is set so receivers
     * registered as not exported get it.
     */
    public void broadcastLocation(Context context, double latitude, double longitude) {
        Intent intent = new Intent(ClassGlobal.BROADCAST_NAME);
        intent.setPackage(context.getPackageName());
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        context.sendBroadcast(intent);

        Intent intentFragment = new Intent(ClassGlobal.BROADCAST_NAME_FRAGMENT);
        intentFragment.setPackage(context.getPackageName());
        intentFragment.putExtra("latitude", latitude);
        intentFragment.putExtra("longitude", longitude);
        context.sendBroadcast(intentFragment);
    }

    /**
     * An out punch also ends a visit still open at a shop. Only the local shop-in state is closed;
     * no shop in/out call is sent.
     */
    public static void shopOutOnOutPunch(Context context, Location location) {
        SharedPreferencesGlobal sharedPreferencesGlobal = SharedPreferencesGlobal.getInstance(context);
        if (sharedPreferencesGlobal.getIsUserShopIn()) {
            sharedPreferencesGlobal.setIsUserShopIn(false);
        }
    }

    /**
     * Sends a shop in/out record (dealer visits and the tracking shop-out); the reply is not read.
     */
    public static void sendShopInOut(Map<String, String> params) {
        MyRetrofit.getRetrofitAPI().addShopInOut(params).enqueue(new retrofit2.Callback<BaseRetroResponse>() {
            @Override
            public void onResponse(retrofit2.Call<BaseRetroResponse> call, retrofit2.Response<BaseRetroResponse> response) {
            }

            @Override
            public void onFailure(retrofit2.Call<BaseRetroResponse> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    public static void showProgressDialog(Context context) {
        dismissProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(R.string.app_name);
        progressDialog.setMessage("Please wait..!");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog = null;
    }
}
