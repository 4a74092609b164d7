/*
 * Creates and versions the SQLite file that holds the location and gps_info queues used by the
 * repositories. getInstance caches one helper for the application Context and builds a new one
 * only when a different application context arrives. A version bump makes onUpgrade drop both
 * tables, with any rows not yet uploaded, and recreate them empty.
 */
package com.ralvero.galaxyagro.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local tables that wait for upload: location fixes of the background tracking (location) and GPS
 * on/off events (gps_info). One instance per application object.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "galaxy_agro_local.db";
    private static final int DATABASE_VERSION = 1;

    public static final String TABLE_LOCATION = "location";
    public static final String TABLE_GPS_INFO = "gps_info";

    private static DatabaseHelper instance;
    private final Context appContext;

    public static synchronized DatabaseHelper getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // Keyed on the application context, so an Activity passed in is never held by the cached
        // helper.
        if (instance == null || instance.appContext != appContext) {
            instance = new DatabaseHelper(appContext);
        }
        return instance;
    }

    private DatabaseHelper(Context appContext) {
        super(appContext, DATABASE_NAME, null, DATABASE_VERSION);
        this.appContext = appContext;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps every new _id larger than any id used before, even after deletes.
        // The repositories' "_id <= lastReadId" deletes rely on that ordering.
        db.execSQL("CREATE TABLE " + TABLE_LOCATION + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "latitude REAL, longitude REAL, time INTEGER, accuracy TEXT, provider TEXT, address TEXT, distance TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_GPS_INFO + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "gps_status TEXT, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping discards unsent rows; onCreate then rebuilds both tables.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOCATION);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_GPS_INFO);
        onCreate(db);
    }
}
