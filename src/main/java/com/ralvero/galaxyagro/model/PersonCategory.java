package com.ralvero.galaxyagro.model;

/**
 * A farmer's person category, built by hand. toString returns the name for display.
 */
public class PersonCategory {

    String fld_category_id;
    String fld_category_name;

    public PersonCategory(String fld_category_id, String fld_category_name) {
        this.fld_category_id = fld_category_id;
        this.fld_category_name = fld_category_name;
    }

    public String getFld_category_id() {
        return fld_category_id;
    }

    @Override
    public String toString() {
        return fld_category_name;
    }
}
