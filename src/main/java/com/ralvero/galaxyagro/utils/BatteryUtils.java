/*
 * Reads the battery charge from the system BatteryManager.
 */
package com.ralvero.galaxyagro.utils;

import android.content.Context;
import android.os.BatteryManager;

public class BatteryUtils {

    /**
     * Battery charge in percent (0-100), 0 when the device does not tell.
     */
    public static int getBatteryPercentage(Context context) {
        BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        if (batteryManager == null) {
            return 0;
        }
        int percentage = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        // getIntProperty returns Integer.MIN_VALUE when the property is unsupported; max turns
        // that into 0.
        return Math.max(percentage, 0);
    }
}
