package com.ralvero.galaxyagro.model;

/**
 * An irrigation type, built by hand. toString returns the name for display.
 */
public class IrrigationDetails {

    String fld_id;
    String fld_irrigation_name;

    public IrrigationDetails(String fld_id, String fld_irrigation_name) {
        this.fld_id = fld_id;
        this.fld_irrigation_name = fld_irrigation_name;
    }

    public String getFld_id() {
        return fld_id;
    }

    @Override
    public String toString() {
        return fld_irrigation_name;
    }
}
