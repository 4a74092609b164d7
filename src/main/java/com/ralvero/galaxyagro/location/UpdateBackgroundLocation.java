/*
 * Uploads all stored locations for the given daily transaction id through a new LocationHelper.
 */
package com.ralvero.galaxyagro.location;

import android.content.Context;

public class UpdateBackgroundLocation {

    public static void updateBackgroundLocation(Context mContext ,String dailyTranId) {
         new LocationHelper(mContext,dailyTranId).getAllLocations();
    }
}
