package com.ralvero.galaxyagro.model;

/**
 * A taluka for the taluka spinner, built by hand. toString returns the name for display.
 */
public class ModelSpinnerTaluka {

    String taluka_id;
    String taluka_name;

    public ModelSpinnerTaluka(String taluka_id, String taluka_name) {
        this.taluka_id = taluka_id;
        this.taluka_name = taluka_name;
    }

    public String getTaluka_id() {
        return taluka_id;
    }

    @Override
    public String toString() {
        return taluka_name;
    }
}
