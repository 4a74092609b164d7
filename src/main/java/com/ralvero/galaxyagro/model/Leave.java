package com.ralvero.galaxyagro.model;

/**
 * A leave request. Dates are shown as sent. The remark holds the reason. Status "0" pending,
 * "1" approved, "2" rejected; it must not be null.
 */
public class Leave {

    String fld_from_date;
    String fld_to_date;
    String fld_remark;
    String fld_status;

    public String getFld_from_date() {
        return fld_from_date;
    }

    public String getFld_to_date() {
        return fld_to_date;
    }

    public String getFld_remark() {
        return fld_remark;
    }

    public String getFld_status() {
        return fld_status;
    }
}
