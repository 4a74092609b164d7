package com.ralvero.galaxyagro.model;

/**
 * A product with a dealer's last stock figures. Ids, stock, cases and units per case are ints and
 * closing stock units a float, so they arrive as JSON numbers; a missing value reads as 0. The
 * name, packing and unit are joined for display. fld_mrp is the price of one unit (order cart).
 */
public class Product {

    int fld_product_id;
    int fld_product_details_id;
    String fld_product_name;
    String fld_packing;
    String fld_unit;
    Float fld_closing_stock;
    float fld_closing_stock_units;
    int fld_closing_stock_cases;
    int fld_units_per_case;
    float fld_mrp;

    public int getFld_product_id() {
        return fld_product_id;
    }

    public int getFld_product_details_id() {
        return fld_product_details_id;
    }

    public String getFld_product_name() {
        return fld_product_name;
    }

    public String getFld_packing() {
        return fld_packing;
    }

    public String getFld_unit() {
        return fld_unit;
    }

    public Float getFld_closing_stock() {
        return fld_closing_stock;
    }

    public float getFld_closing_stock_units() {
        return fld_closing_stock_units;
    }

    public int getFld_closing_stock_cases() {
        return fld_closing_stock_cases;
    }

    public int getFld_units_per_case() {
        return fld_units_per_case;
    }

    public float getFld_mrp() {
        return fld_mrp;
    }
}
