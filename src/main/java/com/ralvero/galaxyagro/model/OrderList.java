package com.ralvero.galaxyagro.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An order header with its product lines. Quantities and the grand total are Strings and are shown
 * as sent. Status "0" pending, "1" processing, "2" dispatch, "3" cancelled. Serializable so the
 * details screen gets it in a Bundle; the lines travel with it.
 */
public class OrderList implements Serializable {

    String fld_outlet_name;
    String fld_order_date;
    String fld_order_no;
    String fld_total_qty;
    String fld_total_case_qty;
    String fld_grand_total;
    String fld_status;

    /**
     * May be null when the reply carries no product lines.
     */
    ArrayList<OrderDetailList> orderDetails;

    public String getFld_outlet_name() {
        return fld_outlet_name;
    }

    public String getFld_order_date() {
        return fld_order_date;
    }

    public String getFld_order_no() {
        return fld_order_no;
    }

    public String getFld_total_qty() {
        return fld_total_qty;
    }

    public String getFld_total_case_qty() {
        return fld_total_case_qty;
    }

    public String getFld_grand_total() {
        return fld_grand_total;
    }

    public String getFld_status() {
        return fld_status;
    }

    public ArrayList<OrderDetailList> getOrderDetails() {
        return orderDetails;
    }
}
