/*
 * Maps TblCartProducts to the TBL_CART_PRODUCTS table for greenDAO. Properties lists each column's
 * ordinal, Java type, field name and column name, and createTable and dropTable issue the DDL.
 * Both bindValues methods write an entity into a prepared insert or update, and readKey and
 * readEntity read a cursor row back. All of them share one column order: property ordinal n is
 * cursor offset n and bind index n + 1, so a new column must go in the same place in every method.
 * PRODUCT_DETAILS_ID is an INTEGER PRIMARY KEY, which SQLite uses as the rowid, so the row id
 * returned by an insert is the product key.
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
 * DAO for table "TBL_CART_PRODUCTS". Written by hand in the form greenDAO's generator gives.
 */
public class TblCartProductsDao extends AbstractDao<TblCartProducts, Long> {

    public static final String TABLENAME = "TBL_CART_PRODUCTS";

    /**
     * Properties of entity TblCartProducts.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the true flag mark the primary key; queries built from Properties use the
         * quoted column name in the last argument.
         */
        public final static Property ProductDetailsId = new Property(0, Long.class, "productDetailsId", true, "PRODUCT_DETAILS_ID");
        public final static Property ProductName = new Property(1, String.class, "productName", false, "PRODUCT_NAME");
        public final static Property PackingSize = new Property(2, String.class, "packingSize", false, "PACKING_SIZE");
        /**
         * Java float columns are stored as REAL and written through bindDouble, so 0.1f is stored
         * as 0.10000000149011612.
         */
        public final static Property Mrp = new Property(3, float.class, "mrp", false, "MRP");
        public final static Property UnitsPerCase = new Property(4, int.class, "unitsPerCase", false, "UNITS_PER_CASE");
        public final static Property CaseQuantity = new Property(5, int.class, "caseQuantity", false, "CASE_QUANTITY");
        public final static Property Quantity = new Property(6, int.class, "quantity", false, "QUANTITY");
        public final static Property TotalAmount = new Property(7, float.class, "totalAmount", false, "TOTAL_AMOUNT");
    }

    public TblCartProductsDao(DaoConfig config) {
        super(config);
    }

    public TblCartProductsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // true lets the call run on a database that already has the table without error;
        // DaoMaster.OpenHelper passes false, since onCreate runs on an empty database.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The four numeric columns are NOT NULL because they come from primitive fields that
        // cannot be null; only the key and the two text columns accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"TBL_CART_PRODUCTS\" (" + //
                "\"PRODUCT_DETAILS_ID\" INTEGER PRIMARY KEY ," + // 0: productDetailsId
                "\"PRODUCT_NAME\" TEXT," + // 1: productName
                "\"PACKING_SIZE\" TEXT," + // 2: packingSize
                "\"MRP\" REAL NOT NULL ," + // 3: mrp
                "\"UNITS_PER_CASE\" INTEGER NOT NULL ," + // 4: unitsPerCase
                "\"CASE_QUANTITY\" INTEGER NOT NULL ," + // 5: caseQuantity
                "\"QUANTITY\" INTEGER NOT NULL ," + // 6: quantity
                "\"TOTAL_AMOUNT\" REAL NOT NULL );"); // 7: totalAmount
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, dropping a table that is not there throws.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TBL_CART_PRODUCTS\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TblCartProducts entity) {
        // Statements are reused across entities, and null fields below are skipped rather than
        // bound. Clearing first makes a skipped field NULL instead of the previous entity's value.
        stmt.clearBindings();

        Long productDetailsId = entity.getProductDetailsId();
        if (productDetailsId != null) {
            // A null key stays unbound, so it is inserted as NULL, and SQLite assigns the next
            // rowid as the product key.
            stmt.bindLong(1, productDetailsId);
        }

        String productName = entity.getProductName();
        if (productName != null) {
            stmt.bindString(2, productName);
        }

        String packingSize = entity.getPackingSize();
        if (packingSize != null) {
            stmt.bindString(3, packingSize);
        }
        // Bind indices start at 1, one above the property ordinal: Mrp is ordinal 3, so it binds
        // at 4.
        stmt.bindDouble(4, entity.getMrp());
        stmt.bindLong(5, entity.getUnitsPerCase());
        stmt.bindLong(6, entity.getCaseQuantity());
        stmt.bindLong(7, entity.getQuantity());
        stmt.bindDouble(8, entity.getTotalAmount());
    }

    /**
     * Same mapping for a raw SQLiteStatement; greenDAO may use either path, so the two methods
     * must stay identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, TblCartProducts entity) {
        stmt.clearBindings();

        Long productDetailsId = entity.getProductDetailsId();
        if (productDetailsId != null) {
            stmt.bindLong(1, productDetailsId);
        }

        String productName = entity.getProductName();
        if (productName != null) {
            stmt.bindString(2, productName);
        }

        String packingSize = entity.getPackingSize();
        if (packingSize != null) {
            stmt.bindString(3, packingSize);
        }
        stmt.bindDouble(4, entity.getMrp());
        stmt.bindLong(5, entity.getUnitsPerCase());
        stmt.bindLong(6, entity.getCaseQuantity());
        stmt.bindLong(7, entity.getQuantity());
        stmt.bindDouble(8, entity.getTotalAmount());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset lets the entity's columns start partway through a row; only column 0, the key, is
        // read.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public TblCartProducts readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull first so they come back as null; the primitive
        // columns are read directly.
        TblCartProducts entity = new TblCartProducts( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // productDetailsId
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // productName
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // packingSize
                cursor.getFloat(offset + 3), // mrp
                cursor.getInt(offset + 4), // unitsPerCase
                cursor.getInt(offset + 5), // caseQuantity
                cursor.getInt(offset + 6), // quantity
                cursor.getFloat(offset + 7) // totalAmount
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TblCartProducts entity, int offset) {
        // Fills an existing instance rather than making a new one, which lets a refresh keep the
        // object that is already cached in the identity scope.
        entity.setProductDetailsId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setProductName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPackingSize(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMrp(cursor.getFloat(offset + 3));
        entity.setUnitsPerCase(cursor.getInt(offset + 4));
        entity.setCaseQuantity(cursor.getInt(offset + 5));
        entity.setQuantity(cursor.getInt(offset + 6));
        entity.setTotalAmount(cursor.getFloat(offset + 7));
    }

    @Override
    protected final Long updateKeyAfterInsert(TblCartProducts entity, long rowId) {
        // Because the key is the rowid, rowId equals the stored PRODUCT_DETAILS_ID; after an
        // insert with a null key, this gives the entity its new key.
        entity.setProductDetailsId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TblCartProducts entity) {
        // A null entity gives a null key instead of throwing.
        if (entity != null) {
            return entity.getProductDetailsId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TblCartProducts entity) {
        // A product without a key counts as new, so greenDAO's save() inserts it instead of
        // updating it.
        return entity.getProductDetailsId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true allows update() on this table; false would make greenDAO reject updates.
        return true;
    }
}
