/*
 * Holds one row of the stock table as plain fields with getters and setters, and
 * TblStockProductsDao copies these fields to and from the table's columns. The boxed Long and
 * Float fields can hold null and map to nullable columns. The primitive fields map to NOT NULL
 * columns and stay 0 until they are set.
 */
package com.ralvero.galaxyagro.greendaodb;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * A dealer's stock of one product, filled from the server before the stock form and sent back
 * with it. Written by hand in the form greenDAO's generator gives. The whole row is sent (Gson),
 * so the field names are the JSON keys.
 */
@Entity
public class TblStockProducts {

    /**
     * Null until the row is inserted; the DAO then sets the value SQLite assigned.
     */
    @Id
    private Long id;
    /**
     * The three ids are stored in INTEGER columns and read back with getInt, getLong and getInt
     * respectively, so only productDetailsId keeps the full long range.
     */
    private int productId;
    private long productDetailsId;
    private int categoryId;
    /**
     * May be null; in that case the DAO leaves the column unbound.
     */
    private String productName;
    // null when the server gave no figure
    private Float openingStock;
    /**
     * Boxed like openingStock, so a missing figure stays null instead of becoming 0.
     */
    private Float closingStock;
    // closing stock in units; the form writes the total it works out here
    private float closingStockUnits;
    /**
     * Primitive like the two fields below: a row with no figure here holds 0, both in a new object
     * and when read back.
     */
    private float closingStockCases;
    private float unitsPerCase;
    private float totalDispatchQty;

    /**
     * The arguments follow the column order, and TblStockProductsDao.readEntity passes them in
     * that order; swapping two float arguments still compiles but mixes up the quantities.
     */
    public TblStockProducts(Long id, int productId, long productDetailsId, int categoryId, String productName,
                            Float openingStock, Float closingStock, float closingStockUnits, float closingStockCases,
                            float unitsPerCase, float totalDispatchQty) {
        this.id = id;
        this.productId = productId;
        this.productDetailsId = productDetailsId;
        this.categoryId = categoryId;
        this.productName = productName;
        this.openingStock = openingStock;
        this.closingStock = closingStock;
        this.closingStockUnits = closingStockUnits;
        this.closingStockCases = closingStockCases;
        this.unitsPerCase = unitsPerCase;
        this.totalDispatchQty = totalDispatchQty;
    }

    /**
     * Used when the object is filled field by field, e.g. by Gson; ids stay null and numbers stay
     * 0 until set.
     */
    public TblStockProducts() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getProductId() {
        return this.productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public long getProductDetailsId() {
        return this.productDetailsId;
    }

    public void setProductDetailsId(long productDetailsId) {
        this.productDetailsId = productDetailsId;
    }

    public int getCategoryId() {
        return this.categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getProductName() {
        return this.productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public Float getOpeningStock() {
        return this.openingStock;
    }

    public void setOpeningStock(Float openingStock) {
        this.openingStock = openingStock;
    }

    public Float getClosingStock() {
        return this.closingStock;
    }

    public void setClosingStock(Float closingStock) {
        this.closingStock = closingStock;
    }

    public float getClosingStockUnits() {
        return this.closingStockUnits;
    }

    public void setClosingStockUnits(float closingStockUnits) {
        this.closingStockUnits = closingStockUnits;
    }

    public float getClosingStockCases() {
        return this.closingStockCases;
    }

    public void setClosingStockCases(float closingStockCases) {
        this.closingStockCases = closingStockCases;
    }

    public float getUnitsPerCase() {
        return this.unitsPerCase;
    }

    public void setUnitsPerCase(float unitsPerCase) {
        this.unitsPerCase = unitsPerCase;
    }

    public float getTotalDispatchQty() {
        return this.totalDispatchQty;
    }

    public void setTotalDispatchQty(float totalDispatchQty) {
        this.totalDispatchQty = totalDispatchQty;
    }
}
