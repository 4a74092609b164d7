package com.ralvero.galaxyagro.model;

/**
 * A tracked point on a route. The distance is in metres from the previous point; the daily
 * transaction id is that of the visit the point leads to.
 */
public class LocationPoints {

    double fld_latitude;
    double fld_longitude;
    double fld_distance;
    String fld_daily_tran_id;

    public double getFld_latitude() {
        return fld_latitude;
    }

    public double getFld_longitude() {
        return fld_longitude;
    }

    public double getFld_distance() {
        return fld_distance;
    }

    public String getFld_daily_tran_id() {
        return fld_daily_tran_id;
    }
}
