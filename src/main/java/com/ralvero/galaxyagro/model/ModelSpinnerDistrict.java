package com.ralvero.galaxyagro.model;

import java.util.ArrayList;

/**
 * A district for the district spinner with the talukas that belong to it, built by hand. toString
 * returns the name for display.
 */
public class ModelSpinnerDistrict {

    String district_id;
    String district_name;
    ArrayList<ModelSpinnerTaluka> talukaList;

    public ModelSpinnerDistrict(String district_id, String district_name, ArrayList<ModelSpinnerTaluka> talukaList) {
        this.district_id = district_id;
        this.district_name = district_name;
        this.talukaList = talukaList;
    }

    public String getDistrict_id() {
        return district_id;
    }

    public ArrayList<ModelSpinnerTaluka> getTalukaList() {
        return talukaList;
    }

    @Override
    public String toString() {
        return district_name;
    }
}
