/*
 * Holds one dealer's dispatched amount and total paid as strings, along with its id and outlet
 * name; no outstanding figure is computed here.
 */
package com.ralvero.galaxyagro.model;

public class DealerwiseOutstanding {

    String dispatchAmount;
    String totalPaid;
    String fld_dealer_id;
    String fld_outlet_name;

    public String getDispatchAmount() {
        return dispatchAmount;
    }

    public String getTotalPaid() {
        return totalPaid;
    }

    public String getFld_dealer_id() {
        return fld_dealer_id;
    }

    public String getFld_outlet_name() {
        return fld_outlet_name;
    }
}
