package com.ralvero.galaxyagro.database.location;

/**
 * A background location fix. Sent as JSON (Gson), so the field names are the keys the server
 * reads: latitude, longitude, time (epoch milliseconds), accuracy (metres), provider, address,
 * distance (metres from the previous fix).
 */
public class MyLocation {

    private double latitude;
    private double longitude;
    private long time;
    private String accuracy;
    private String provider;
    private String address;
    private String distance;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(String accuracy) {
        this.accuracy = accuracy;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }
}
