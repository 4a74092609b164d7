/*
 * Writes MyLocation fixes to the location table and reads them all back ordered by _id for upload.
 * getLocations records the largest _id it returned in lastReadId, and removeALl deletes up to that
 * id. The calls are meant to run in that order on the same instance: read, upload, then remove. A
 * fresh instance has lastReadId 0, so its removeALl deletes nothing, because ids start at 1. A
 * read that finds no rows keeps the previous lastReadId.
 */
package com.ralvero.galaxyagro.database.location;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ralvero.galaxyagro.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stored background location fixes, read back in insertion order for upload.
 */
public class LocationRepository {

    private DatabaseHelper databaseHelper;
    /**
     * Per instance and not stored, so it is lost when the repository is recreated.
     */
    private long lastReadId;

    public LocationRepository(Context context) {
        databaseHelper = DatabaseHelper.getInstance(context);
    }

    public void insertLocation(MyLocation myLocation) {
        ContentValues values = new ContentValues();
        values.put("latitude", myLocation.getLatitude());
        values.put("longitude", myLocation.getLongitude());
        values.put("time", myLocation.getTime());
        values.put("accuracy", myLocation.getAccuracy());
        values.put("provider", myLocation.getProvider());
        values.put("address", myLocation.getAddress());
        values.put("distance", myLocation.getDistance());
        // SQLiteDatabase.insert returns -1 on failure instead of throwing, and that result is not
        // checked here.
        databaseHelper.getWritableDatabase().insert(DatabaseHelper.TABLE_LOCATION, null, values);
    }

    /**
     * Hands every stored fix (an empty list when there are none) to setLocations, on the calling
     * thread.
     */
    public void getLocations(SetLocations setLocations) {
        List<MyLocation> locations = new ArrayList<>();
        // Sorting by _id gives insertion order. The projection order fixes the indices 0 to 7 read
        // below.
        Cursor cursor = databaseHelper.getReadableDatabase().query(DatabaseHelper.TABLE_LOCATION,
                new String[]{"latitude", "longitude", "time", "accuracy", "provider", "address", "distance", "_id"},
                null, null, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                MyLocation myLocation = new MyLocation();
                myLocation.setLatitude(cursor.getDouble(0));
                myLocation.setLongitude(cursor.getDouble(1));
                myLocation.setTime(cursor.getLong(2));
                myLocation.setAccuracy(cursor.getString(3));
                myLocation.setProvider(cursor.getString(4));
                myLocation.setAddress(cursor.getString(5));
                myLocation.setDistance(cursor.getString(6));
                locations.add(myLocation);
                // Rows come in ascending _id order, so the value left here is the largest id
                // handed out.
                lastReadId = cursor.getLong(7);
            }
        } finally {
            cursor.close();
        }
        // Runs synchronously after the cursor is closed, so the list is complete and holds no
        // database resources.
        setLocations.setLocations(locations);
    }

    /** Removes the fixes that the last getLocations handed out; fixes stored since then stay. */
    public void removeALl() {
        // Example: a read returns ids 1 to 5, so lastReadId is 5; fix 6 is stored during the
        // upload; deleting "_id <= 5" keeps fix 6 for the next read.
        databaseHelper.getWritableDatabase().delete(DatabaseHelper.TABLE_LOCATION, "_id <= ?", new String[]{String.valueOf(lastReadId)});
    }

    public interface SetLocations {
        void setLocations(List<MyLocation> listLocations);
    }
}
