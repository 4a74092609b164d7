package com.ralvero.galaxyagro.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Cached pages and one-time flags. They live in the app's "galaxy_agro" preferences, so logout
 * (which clears that file) resets them too.
 */
public class SharedPreferencesGlobal {

    private static final String PREF_NAME = "galaxy_agro";

    private static final String HOME_DATA = "HomeData";
    private static final String ABOUT_US_DATA = "AboutUsData";
    private static final String CONTACT_US_DATA = "ContactUsData";
    private static final String USER_GUIDELINE_DATA = "UserGuidelineData";
    private static final String IS_USER_GUIDELINE_DATA_SHOWN = "IsUserguidelinedataShown";
    private static final String IS_USER_LOCATION_PERMISSION = "IsUserglocationPermission";
    private static final String IS_USER_SHOP_IN = "IsUserShopIn";

    private SharedPreferences sharedPreferences;

    private SharedPreferencesGlobal(Context context) {
        sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferencesGlobal getInstance(Context context) {
        return new SharedPreferencesGlobal(context);
    }

    // Home page HTML
    public String getHomeData() {
        return sharedPreferences.getString(HOME_DATA, "");
    }

    public void saveHomeData(String homeData) {
        sharedPreferences.edit().putString(HOME_DATA, homeData).apply();
    }

    // About us page HTML
    public String getAboutUsData() {
        return sharedPreferences.getString(ABOUT_US_DATA, "");
    }

    public void saveAboutUsData(String aboutUsData) {
        sharedPreferences.edit().putString(ABOUT_US_DATA, aboutUsData).apply();
    }

    // Contact us page HTML
    public String getContactUsData() {
        return sharedPreferences.getString(CONTACT_US_DATA, "");
    }

    public void saveContactUsData(String contactUsData) {
        sharedPreferences.edit().putString(CONTACT_US_DATA, contactUsData).apply();
    }

    // User guide page HTML
    public String getUserGuidelineData() {
        return sharedPreferences.getString(USER_GUIDELINE_DATA, "");
    }

    public void saveUserGuidelineData(String userGuidelineData) {
        sharedPreferences.edit().putString(USER_GUIDELINE_DATA, userGuidelineData).apply();
    }

    // true once the user guide has been shown automatically
    public boolean getIsUserguidelinedataShown() {
        return sharedPreferences.getBoolean(IS_USER_GUIDELINE_DATA_SHOWN, false);
    }

    public void setIsUserguidelinedataShown(boolean isShown) {
        sharedPreferences.edit().putBoolean(IS_USER_GUIDELINE_DATA_SHOWN, isShown).apply();
    }

    // the user's answer on the location-permission intro
    public boolean getIsUserglocationPermission() {
        return sharedPreferences.getBoolean(IS_USER_LOCATION_PERMISSION, false);
    }

    public void setIsUserglocationPermission(boolean isAllowed) {
        sharedPreferences.edit().putBoolean(IS_USER_LOCATION_PERMISSION, isAllowed).apply();
    }

    // true while the user is checked in at a shop
    public boolean getIsUserShopIn() {
        return sharedPreferences.getBoolean(IS_USER_SHOP_IN, false);
    }

    public void setIsUserShopIn(boolean isShopIn) {
        sharedPreferences.edit().putBoolean(IS_USER_SHOP_IN, isShopIn).apply();
    }
}
