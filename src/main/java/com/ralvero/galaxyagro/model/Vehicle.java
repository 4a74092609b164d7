package com.ralvero.galaxyagro.model;

/**
 * A travelling mode of the user. toString returns the vehicle type, which the spinner shows and
 * the expense is sent with. An admin-assigned vehicle has a type id other than null or "0".
 * Opening/closing km "0" means no kilometre tracking, so it must not be null. The rate per km is
 * a String holding a number.
 */
public class Vehicle {

    String fld_vehicle_type;
    String fld_vehicle_type_id_admin;
    String fld_opening_closing_km;
    String fld_vehicle_rate_admin;
    String fld_starting_km;
    String fld_closing_km;

    public String getFld_vehicle_type_id_admin() {
        return fld_vehicle_type_id_admin;
    }

    public String getFld_opening_closing_km() {
        return fld_opening_closing_km;
    }

    public String getFld_vehicle_rate_admin() {
        return fld_vehicle_rate_admin;
    }

    public String getFld_starting_km() {
        return fld_starting_km;
    }

    public String getFld_closing_km() {
        return fld_closing_km;
    }

    @Override
    public String toString() {
        return fld_vehicle_type;
    }
}
