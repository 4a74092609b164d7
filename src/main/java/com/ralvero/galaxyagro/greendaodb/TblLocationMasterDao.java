/*
 * Maps TblLocationMaster objects to rows of one SQLite table for greenDAO's AbstractDao, which
 * calls these overrides when it inserts, updates, loads or deletes fixes. Each column has one
 * fixed index, and that index is used in four places: the Properties list, the CREATE TABLE
 * statement, the bind positions (index plus one, since SQL parameters start at 1) and the cursor
 * reads (offset plus index). A fix inserted without an id gets its key from SQLite's
 * AUTOINCREMENT, and updateKeyAfterInsert writes that key back to the object. Adding a column
 * means changing all four places in step.
 */
package com.ralvero.galaxyagro.greendaodb;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "TBL_LOCATION_MASTER". Written by hand in the form greenDAO's generator gives.
 */
public class TblLocationMasterDao extends AbstractDao<TblLocationMaster, Long> {

    /**
     * Table name handed to the framework; the SQL strings below spell it out again, so a rename
     * must change both.
     */
    public static final String TABLENAME = "TBL_LOCATION_MASTER";

    /**
     * Properties of entity TblLocationMaster.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The true flag marks _id as the primary key; index 0 is its position in every cursor read
         * and its bind position is 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Latitude = new Property(1, double.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(2, double.class, "longitude", false, "LONGITUDE");
        public final static Property DateTime = new Property(3, String.class, "dateTime", false, "DATE_TIME");
    }

    public TblLocationMasterDao(DaoConfig config) {
        super(config);
    }

    public TblLocationMasterDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing table keeps its rows and no SQL error is raised.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"TBL_LOCATION_MASTER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"LATITUDE\" REAL NOT NULL ," + // 1: latitude
                "\"LONGITUDE\" REAL NOT NULL ," + // 2: longitude
                "\"DATE_TIME\" TEXT);"); // 3: dateTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TBL_LOCATION_MASTER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TblLocationMaster entity) {
        // Clears whatever the previous entity left on this reused statement; a null id or dateTime
        // is then simply not bound and goes in as SQL NULL, so a new fix gets its _id from
        // AUTOINCREMENT.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Latitude and longitude are primitives, so they are always bound; an unset one is stored
        // as 0.0 in its NOT NULL column.
        stmt.bindDouble(2, entity.getLatitude());
        stmt.bindDouble(3, entity.getLongitude());

        String dateTime = entity.getDateTime();
        if (dateTime != null) {
            stmt.bindString(4, dateTime);
        }
    }

    /**
     * Same bindings for Android's own statement type; both overloads must bind the same values at
     * the same positions.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, TblLocationMaster entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindDouble(2, entity.getLatitude());
        stmt.bindDouble(3, entity.getLongitude());

        String dateTime = entity.getDateTime();
        if (dateTime != null) {
            stmt.bindString(4, dateTime);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key at the given offset, so the framework can look up an entity it
        // already holds without building a new one.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public TblLocationMaster readEntity(Cursor cursor, int offset) {
        // offset is where this table's columns start in the cursor (0 for a plain query), so
        // column n is read at offset + n; e.g. with offset 4, latitude comes from cursor column 5.
        TblLocationMaster entity = new TblLocationMaster( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getDouble(offset + 1), // latitude
                cursor.getDouble(offset + 2), // longitude
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // dateTime
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TblLocationMaster entity, int offset) {
        // Refills an existing object in place, e.g. on refresh, using the same column positions as
        // the constructor call above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLatitude(cursor.getDouble(offset + 1));
        entity.setLongitude(cursor.getDouble(offset + 2));
        entity.setDateTime(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(TblLocationMaster entity, long rowId) {
        // rowId is the value SQLite assigned to the INTEGER PRIMARY KEY column, so the object now
        // matches its row and later updates or deletes can find it.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TblLocationMaster entity) {
        // Returns null for a null entity, while hasKey below needs a non-null entity.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TblLocationMaster entity) {
        // A fix that was never inserted still has a null id, so it has no key; one that was loaded
        // or inserted has one.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True: entities of this table can be changed and saved again, not only read.
        return true;
    }
}
