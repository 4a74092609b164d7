package com.ralvero.galaxyagro.model;

/**
 * A scheme: image file name in the Scheme folder ("" when none, not null) and a remark.
 */
public class Schemes {

    String fld_image;
    String fld_remark;

    public String getFld_image() {
        return fld_image;
    }

    public String getFld_remark() {
        return fld_remark;
    }
}
