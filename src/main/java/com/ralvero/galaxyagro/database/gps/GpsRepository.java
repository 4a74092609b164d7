package com.ralvero.galaxyagro.database.gps;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ralvero.galaxyagro.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stored GPS on/off events, read back in insertion order for upload.
 */
public class GpsRepository {

    private DatabaseHelper databaseHelper;
    private long lastReadId;

    public GpsRepository(Context context) {
        databaseHelper = DatabaseHelper.getInstance(context);
    }

    public void insertGpsInfo(GpsInfo gpsInfo) {
        ContentValues values = new ContentValues();
        values.put("gps_status", gpsInfo.getGpsStatus());
        values.put("time", gpsInfo.getTime());
        databaseHelper.getWritableDatabase().insert(DatabaseHelper.TABLE_GPS_INFO, null, values);
    }

    /**
     * Hands every stored event (an empty list when there are none) to setGpsInfo, on the calling
     * thread.
     */
    public void getGpsInfo(SetGpsInfo setGpsInfo) {
        List<GpsInfo> gpsInfoList = new ArrayList<>();
        Cursor cursor = databaseHelper.getReadableDatabase().query(DatabaseHelper.TABLE_GPS_INFO,
                new String[]{"gps_status", "time", "_id"}, null, null, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                GpsInfo gpsInfo = new GpsInfo();
                gpsInfo.setGpsStatus(cursor.getString(0));
                gpsInfo.setTime(cursor.getLong(1));
                gpsInfoList.add(gpsInfo);
                lastReadId = cursor.getLong(2);
            }
        } finally {
            cursor.close();
        }
        setGpsInfo.setGpsInfo(gpsInfoList);
    }

    /** Removes the events that the last getGpsInfo handed out; events stored since then stay. */
    public void removeALl() {
        databaseHelper.getWritableDatabase().delete(DatabaseHelper.TABLE_GPS_INFO, "_id <= ?", new String[]{String.valueOf(lastReadId)});
    }

    public interface SetGpsInfo {
        void setGpsInfo(List<GpsInfo> gpsInfoList);
    }
}
