package com.ralvero.galaxyagro.model;

import java.io.Serializable;

/**
 * One product line of an order. Quantities and amount are Strings and are shown as sent. The
 * product path is the image file name under the products folder.
 */
public class OrderDetailList implements Serializable {

    String fld_product_path;
    String fld_product_name;
    String fld_packing;
    String fld_unit;
    String fld_qty;
    String fld_total_case_quantity;
    String fld_product_amt;

    public String getFld_product_path() {
        return fld_product_path;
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

    public String getFld_qty() {
        return fld_qty;
    }

    public String getFld_total_case_quantity() {
        return fld_total_case_quantity;
    }

    public String getFld_product_amt() {
        return fld_product_amt;
    }
}
