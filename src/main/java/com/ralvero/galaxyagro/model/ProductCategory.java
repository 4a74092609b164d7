package com.ralvero.galaxyagro.model;

import java.util.ArrayList;

/**
 * A product category as the category screen lists it: its name, its image file name in the
 * category folder ("" when none) and its products with their descriptions.
 */
public class ProductCategory {

    String fld_category_name;
    String fld_category_image;
    ArrayList<ProductDetails> products;

    public String getFld_category_name() {
        return fld_category_name;
    }

    public String getFld_category_image() {
        return fld_category_image;
    }

    public ArrayList<ProductDetails> getProducts() {
        return products;
    }
}
