package com.ralvero.galaxyagro.database.gps;

/**
 * A change of the GPS provider. Sent as JSON (Gson), so the field names are the keys the server
 * reads: gpsStatus ("ON" or "OFF") and time (epoch milliseconds).
 */
public class GpsInfo {

    private String gpsStatus;
    private long time;

    public String getGpsStatus() {
        return gpsStatus;
    }

    public void setGpsStatus(String gpsStatus) {
        this.gpsStatus = gpsStatus;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
