/*
 * Maps TblStockProducts to an eleven-column SQLite table for greenDAO's AbstractDao, which calls
 * these overrides to insert, update, load and delete rows. Each column has one index, shared by
 * the Properties list, the CREATE TABLE statement, the bind positions (index plus one) and the
 * cursor reads (offset plus index), so a new or moved column must change all of them together. The
 * nullable columns (id, name, opening and closing stock) are bound only when set and are read back
 * as null when they hold SQL NULL. The other numbers are NOT NULL and are always bound. An insert
 * without an id gets the AUTOINCREMENT key written back to the object.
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
 * DAO for table "TBL_STOCK_PRODUCTS". Written by hand in the form greenDAO's generator gives.
 */
public class TblStockProductsDao extends AbstractDao<TblStockProducts, Long> {

    /**
     * Table name for the framework; the SQL strings below repeat it.
     */
    public static final String TABLENAME = "TBL_STOCK_PRODUCTS";

    /**
     * Properties of entity TblStockProducts.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Properties can build queries, e.g. where(Properties.ProductId.eq(5)) compares
         * PRODUCT_ID; the first number is the column's position in cursor reads.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ProductId = new Property(1, int.class, "productId", false, "PRODUCT_ID");
        public final static Property ProductDetailsId = new Property(2, long.class, "productDetailsId", false, "PRODUCT_DETAILS_ID");
        public final static Property CategoryId = new Property(3, int.class, "categoryId", false, "CATEGORY_ID");
        public final static Property ProductName = new Property(4, String.class, "productName", false, "PRODUCT_NAME");
        /**
         * Float.class rather than float.class matches the nullable REAL columns for opening and
         * closing stock.
         */
        public final static Property OpeningStock = new Property(5, Float.class, "openingStock", false, "OPENING_STOCK");
        public final static Property ClosingStock = new Property(6, Float.class, "closingStock", false, "CLOSING_STOCK");
        public final static Property ClosingStockUnits = new Property(7, float.class, "closingStockUnits", false, "CLOSING_STOCK_UNITS");
        public final static Property ClosingStockCases = new Property(8, float.class, "closingStockCases", false, "CLOSING_STOCK_CASES");
        public final static Property UnitsPerCase = new Property(9, float.class, "unitsPerCase", false, "UNITS_PER_CASE");
        public final static Property TotalDispatchQty = new Property(10, float.class, "totalDispatchQty", false, "TOTAL_DISPATCH_QTY");
    }

    public TblStockProductsDao(DaoConfig config) {
        super(config);
    }

    public TblStockProductsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // An INTEGER column holds both the int ids and the long id; a REAL column holds the Float
        // and float quantities as doubles.
        db.execSQL("CREATE TABLE " + constraint + "\"TBL_STOCK_PRODUCTS\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PRODUCT_ID\" INTEGER NOT NULL ," + // 1: productId
                "\"PRODUCT_DETAILS_ID\" INTEGER NOT NULL ," + // 2: productDetailsId
                "\"CATEGORY_ID\" INTEGER NOT NULL ," + // 3: categoryId
                "\"PRODUCT_NAME\" TEXT," + // 4: productName
                "\"OPENING_STOCK\" REAL," + // 5: openingStock
                "\"CLOSING_STOCK\" REAL," + // 6: closingStock
                "\"CLOSING_STOCK_UNITS\" REAL NOT NULL ," + // 7: closingStockUnits
                "\"CLOSING_STOCK_CASES\" REAL NOT NULL ," + // 8: closingStockCases
                "\"UNITS_PER_CASE\" REAL NOT NULL ," + // 9: unitsPerCase
                "\"TOTAL_DISPATCH_QTY\" REAL NOT NULL );"); // 10: totalDispatchQty
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TBL_STOCK_PRODUCTS\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TblStockProducts entity) {
        // Clears this reused statement so nothing from the previous row is left; unbound
        // parameters are inserted as NULL, which lets AUTOINCREMENT pick the id when it is null.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // The int and long ids all go through bindLong; e.g. productId 42 is stored as INTEGER 42.
        stmt.bindLong(2, entity.getProductId());
        stmt.bindLong(3, entity.getProductDetailsId());
        stmt.bindLong(4, entity.getCategoryId());

        String productName = entity.getProductName();
        if (productName != null) {
            stmt.bindString(5, productName);
        }

        Float openingStock = entity.getOpeningStock();
        if (openingStock != null) {
            // The Float is widened to double, so 1.1f is stored as 1.100000023841858, and getFloat
            // reads it back as 1.1f again.
            stmt.bindDouble(6, openingStock);
        }

        Float closingStock = entity.getClosingStock();
        if (closingStock != null) {
            stmt.bindDouble(7, closingStock);
        }
        // Always bound; a quantity that was never set is stored as 0.0.
        stmt.bindDouble(8, entity.getClosingStockUnits());
        stmt.bindDouble(9, entity.getClosingStockCases());
        stmt.bindDouble(10, entity.getUnitsPerCase());
        stmt.bindDouble(11, entity.getTotalDispatchQty());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TblStockProducts entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getProductId());
        stmt.bindLong(3, entity.getProductDetailsId());
        stmt.bindLong(4, entity.getCategoryId());

        String productName = entity.getProductName();
        if (productName != null) {
            stmt.bindString(5, productName);
        }

        Float openingStock = entity.getOpeningStock();
        if (openingStock != null) {
            stmt.bindDouble(6, openingStock);
        }

        Float closingStock = entity.getClosingStock();
        if (closingStock != null) {
            stmt.bindDouble(7, closingStock);
        }
        stmt.bindDouble(8, entity.getClosingStockUnits());
        stmt.bindDouble(9, entity.getClosingStockCases());
        stmt.bindDouble(10, entity.getUnitsPerCase());
        stmt.bindDouble(11, entity.getTotalDispatchQty());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key, from column offset + 0, so the framework can look up an entity it
        // already holds.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public TblStockProducts readEntity(Cursor cursor, int offset) {
        // offset is where this table's first column sits in the cursor; e.g. with offset 3, the
        // product name is read from cursor column 7. Nullable columns are checked first, so SQL
        // NULL becomes null rather than 0.
        TblStockProducts entity = new TblStockProducts( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getInt(offset + 1), // productId
                cursor.getLong(offset + 2), // productDetailsId
                cursor.getInt(offset + 3), // categoryId
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // productName
                cursor.isNull(offset + 5) ? null : cursor.getFloat(offset + 5), // openingStock
                cursor.isNull(offset + 6) ? null : cursor.getFloat(offset + 6), // closingStock
                cursor.getFloat(offset + 7), // closingStockUnits
                cursor.getFloat(offset + 8), // closingStockCases
                cursor.getFloat(offset + 9), // unitsPerCase
                cursor.getFloat(offset + 10) // totalDispatchQty
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TblStockProducts entity, int offset) {
        // Fills an existing object, e.g. on refresh, with the same positions and null checks as
        // the constructor call above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setProductId(cursor.getInt(offset + 1));
        entity.setProductDetailsId(cursor.getLong(offset + 2));
        entity.setCategoryId(cursor.getInt(offset + 3));
        entity.setProductName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setOpeningStock(cursor.isNull(offset + 5) ? null : cursor.getFloat(offset + 5));
        entity.setClosingStock(cursor.isNull(offset + 6) ? null : cursor.getFloat(offset + 6));
        entity.setClosingStockUnits(cursor.getFloat(offset + 7));
        entity.setClosingStockCases(cursor.getFloat(offset + 8));
        entity.setUnitsPerCase(cursor.getFloat(offset + 9));
        entity.setTotalDispatchQty(cursor.getFloat(offset + 10));
    }

    @Override
    protected final Long updateKeyAfterInsert(TblStockProducts entity, long rowId) {
        // Stores the row id SQLite assigned, so the object and its row share one key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TblStockProducts entity) {
        // Returns null for a null entity; hasKey below needs a non-null one.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TblStockProducts entity) {
        // True once the row has been inserted or loaded.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True: entities of this table can be changed and saved again, not only read.
        return true;
    }
}
