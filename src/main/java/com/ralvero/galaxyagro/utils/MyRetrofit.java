package com.ralvero.galaxyagro.utils;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.GsonBuilder;
import com.ralvero.galaxyagro.ClassGlobal;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Gives the Retrofit API for ClassGlobal.Base_Url. The API is built again when the base URL has
 * changed since the last call. Replies are parsed with a lenient Gson and callbacks run on the
 * main thread.
 */
public class MyRetrofit {

    private static ApiInterface apiInterface;
    private static String apiBaseUrl;

    public static synchronized ApiInterface getRetrofitAPI() {
        if (apiInterface == null || !ClassGlobal.Base_Url.equals(apiBaseUrl)) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(ClassGlobal.Base_Url)
                    .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().setLenient().create()))
                    .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                    .build();
            apiInterface = retrofit.create(ApiInterface.class);
            apiBaseUrl = ClassGlobal.Base_Url;
        }
        return apiInterface;
    }
}
