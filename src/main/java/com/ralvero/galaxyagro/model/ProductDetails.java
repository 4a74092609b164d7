package com.ralvero.galaxyagro.model;

/**
 * A product as listed for display. The farmer form builds it by hand from id and name only; read
 * from JSON it also carries the image file name and the English, Marathi and Hindi descriptions
 * (HTML). The image path should be sent as "" rather than null, since the grid edits it unchecked.
 */
public class ProductDetails {

    String fld_product_id;
    String fld_product_name;
    String fld_product_path;
    String fld_product_contents;
    String fld_product_content_marathi;
    String fld_product_content_hindi;

    public ProductDetails(String fld_product_id, String fld_product_name) {
        this.fld_product_id = fld_product_id;
        this.fld_product_name = fld_product_name;
    }

    public String getFld_product_id() {
        return fld_product_id;
    }

    public String getFld_product_name() {
        return fld_product_name;
    }

    public String getFld_product_path() {
        return fld_product_path;
    }

    public String getFld_product_contents() {
        return fld_product_contents;
    }

    public String getFld_product_content_marathi() {
        return fld_product_content_marathi;
    }

    public String getFld_product_content_hindi() {
        return fld_product_content_hindi;
    }
}
