/*
 * Dispatch order header holding order identifiers, outlet name, status, date, three quantity
 * counters and the nested list of DispatchDetailList lines.
 */
package com.ralvero.galaxyagro.model;

import java.util.ArrayList;

public class DispatchList {

    String fld_dispatch_order_id;
    String fld_order_id;
    String fld_order_no;
    String fld_outlet_name;
    /**
     * Status and remaining quantity are the only values that have setters.
     */
    String fld_status;
    String fld_order_date;
    int fld_total_qty;
    int fld_total_dispatch_qty;
    /**
     * Remaining quantity is stored, not computed: with a total of 10 and 4 dispatched it holds
     * whatever was received or last set, not 6 by calculation.
     */
    int fld_remaining_dispatch_qty;

    public int getFld_remaining_dispatch_qty() {
        return fld_remaining_dispatch_qty;
    }

    public void setFld_remaining_dispatch_qty(int fld_remaining_dispatch_qty) {
        this.fld_remaining_dispatch_qty = fld_remaining_dispatch_qty;
    }

    /**
     * getDispatchDetails returns this list itself, so changes made through it change this order.
     */
    ArrayList<DispatchDetailList> dispatchDetails;

    public int getFld_total_qty() {
        return fld_total_qty;
    }

    public int getFld_total_dispatch_qty() {
        return fld_total_dispatch_qty;
    }

    public ArrayList<DispatchDetailList> getDispatchDetails() {
        return dispatchDetails;
    }

    public String getFld_dispatch_order_id() {
        return fld_dispatch_order_id;
    }

    public String getFld_order_id() {
        return fld_order_id;
    }

    public String getFld_order_no() {
        return fld_order_no;
    }

    public String getFld_order_date() {
        return fld_order_date;
    }

    public String getFld_outlet_name() {
        return fld_outlet_name;
    }

    public String getFld_status() {
        return fld_status;
    }

    public void setFld_status(String fld_status) {
        this.fld_status = fld_status;
    }
}
