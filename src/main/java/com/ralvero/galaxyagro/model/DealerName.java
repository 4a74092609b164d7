/*
 * Outlet record that Gson fills from JSON, with each field tied to the key in its @SerializedName;
 * every value is a String and is read through a getter only.
 */
package com.ralvero.galaxyagro.model;

import com.google.gson.annotations.SerializedName;

public class DealerName {

    @SerializedName("fld_outlet_name")
    String fld_outlet_name;

    @SerializedName("fld_registration_type")
    String fld_registration_type;

    @SerializedName("fld_outlet_address")
    String fld_outlet_address;

    @SerializedName("fld_code")
    String fld_code;

    @SerializedName("fld_outlet_state")
    String fld_outlet_state;

    /**
     * The JSON key fld_outlet_id differs from the field name outlet_id; the annotation keeps the
     * mapping, so the field can be renamed but the key must stay.
     */
    @SerializedName("fld_outlet_id")
    String outlet_id;

    @SerializedName("fld_outlet_person")
    String fld_outlet_person;

    @SerializedName("fld_outletper_mobile")
    String fld_outletper_mobile;

    public String getFld_outletper_mobile() {
        return fld_outletper_mobile;
    }

    public String getFld_code() {
        return fld_code;
    }

    public String getFld_outlet_address() {
        return fld_outlet_address;
    }

    public String getFld_registration_type() {
        return fld_registration_type;
    }

    public String getFld_outlet_state() {
        return fld_outlet_state;
    }

    public String getOutlet_id() {
        return outlet_id;
    }

    public String getFld_outlet_person() {
        return fld_outlet_person;
    }

    public String getFld_outlet_name() {
        return fld_outlet_name;
    }

    /**
     * Joins name and person, so name Outlet A with person Owner B gives "Outlet A ( Owner B )"; a
     * null part appears as the text null.
     */
    @Override
    public String toString() {
        return fld_outlet_name + " ( " + fld_outlet_person + " )";
    }
}
