package com.ralvero.galaxyagro.model;

/**
 * A gallery image: the file name in the gallery folder.
 */
public class GalleryImage {

    String fld_image;

    public String getFld_image() {
        return fld_image;
    }
}
