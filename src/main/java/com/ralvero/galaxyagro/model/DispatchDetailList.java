/*
 * One product line of a dispatch. The ordered quantity and the actually dispatched quantity are
 * separate ints, and the ids, product name and remark are text; every value is read through a
 * getter only.
 */
package com.ralvero.galaxyagro.model;

public class DispatchDetailList {

    String fld_details_id;
    String fld_order_id;
    String fld_product_name;
    int fld_product_qty;
    int fld_actual_dispatch_qty;
    String fld_remark;

    public String getFld_remark() {
        return fld_remark;
    }

    public String getFld_details_id() {
        return fld_details_id;
    }

    public String getFld_order_id() {
        return fld_order_id;
    }

    public String getFld_product_name() {
        return fld_product_name;
    }

    public int getFld_product_qty() {
        return fld_product_qty;
    }

    public int getFld_actual_dispatch_qty() {
        return fld_actual_dispatch_qty;
    }
}
