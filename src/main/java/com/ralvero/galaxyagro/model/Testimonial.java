package com.ralvero.galaxyagro.model;

/**
 * A farmer testimonial. Type "Image" shows the image file from the testimonial folder; type
 * "Video" shows the YouTube link, which carries its id as the v= query.
 */
public class Testimonial {

    String fld_farmer_name;
    String fld_farmer_address;
    String fld_testimonial_desc;
    String fld_created_date;
    String fld_type;
    String fld_testimonial_img;
    String fld_link_for_video;

    public String getFld_farmer_name() {
        return fld_farmer_name;
    }

    public String getFld_farmer_address() {
        return fld_farmer_address;
    }

    public String getFld_testimonial_desc() {
        return fld_testimonial_desc;
    }

    public String getFld_created_date() {
        return fld_created_date;
    }

    public String getFld_type() {
        return fld_type;
    }

    public String getFld_testimonial_img() {
        return fld_testimonial_img;
    }

    public String getFld_link_for_video() {
        return fld_link_for_video;
    }
}
