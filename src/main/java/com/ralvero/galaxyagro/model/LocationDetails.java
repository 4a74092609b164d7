package com.ralvero.galaxyagro.model;

/**
 * A visit on a route. Coordinates are doubles; the daily transaction id links the tracked points
 * recorded on the way to this visit.
 */
public class LocationDetails {

    double fld_latitude;
    double fld_longitude;
    String fld_outlet_name;
    String fld_date;
    String fld_time;
    String fld_daily_tran_id;

    public double getFld_latitude() {
        return fld_latitude;
    }

    public double getFld_longitude() {
        return fld_longitude;
    }

    public String getFld_outlet_name() {
        return fld_outlet_name;
    }

    public String getFld_date() {
        return fld_date;
    }

    public String getFld_time() {
        return fld_time;
    }

    public String getFld_daily_tran_id() {
        return fld_daily_tran_id;
    }
}
