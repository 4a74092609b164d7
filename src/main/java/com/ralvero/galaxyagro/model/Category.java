/*
 * Category with an id, a name and nested product and subcategory lists, all read through getters
 * only; toString returns the name, so a category prints as its name.
 */
package com.ralvero.galaxyagro.model;

import java.util.ArrayList;

public class Category {

    int fld_category_id;
    String fld_category_name;
    ArrayList<Product> products;
    ArrayList<Subcategory> subcategories;

    public ArrayList<Product> getProducts() {
        return products;
    }

    public ArrayList<Subcategory> getSubcategories() {
        return subcategories;
    }

    public int getFld_category_id() {
        return fld_category_id;
    }

    public String getFld_category_name() {
        return fld_category_name;
    }

    @Override
    public String toString() {
        return fld_category_name;
    }




}
