package com.ralvero.galaxyagro.model;

/**
 * A state assigned to the user, read from the JSON array stored at login. toString returns the
 * name for display.
 */
public class ModelState {

    String fld_state_id;
    String fld_name;

    public String getFld_state_id() {
        return fld_state_id;
    }

    public String getFld_name() {
        return fld_name;
    }

    @Override
    public String toString() {
        return fld_name;
    }
}
