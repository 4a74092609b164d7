package com.ralvero.galaxyagro.model;

import java.util.ArrayList;

/**
 * One employee's day: the visits (outlets, with time) and the tracked points between them. Either
 * list is null when the reply leaves it out.
 */
public class LocationRout {

    ArrayList<LocationDetails> locationDetails;
    ArrayList<LocationPoints> locationPoint;

    public ArrayList<LocationDetails> getLocationDetails() {
        return locationDetails;
    }

    public ArrayList<LocationPoints> getLocationPoint() {
        return locationPoint;
    }
}
