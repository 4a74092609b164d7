package com.ralvero.galaxyagro.model;

/**
 * A product speciality image: the file name in the product_speciality folder.
 */
public class ProductSpeciality {

    String fld_image;

    public String getFld_image() {
        return fld_image;
    }
}
