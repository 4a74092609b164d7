package com.ralvero.galaxyagro.greendaodb;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * A location fix of the route since the last visit or punch was sent (Utilities reads them as the
 * route history and clears them). Written by hand in the form greenDAO's generator gives.
 */
@Entity
public class TblLocationMaster {

    @Id
    private Long id;
    private double latitude;
    private double longitude;
    // yyyy-MM-dd HH:mm:ss
    private String dateTime;

    public TblLocationMaster(Long id, double latitude, double longitude, String dateTime) {
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.dateTime = dateTime;
    }

    public TblLocationMaster() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getDateTime() {
        return this.dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }
}
