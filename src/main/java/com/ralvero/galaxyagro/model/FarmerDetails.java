/*
 * Carries one farmer's details from a Gson-parsed server response to the screens that show and
 * edit them. All 24 fields are written and read as strings in one fixed order. The Parcel
 * constructor and writeToParcel must list them identically, because a Parcel holds no field names
 * and any shift would put each later value into the wrong field. CREATOR rebuilds instances
 * through that constructor when a Bundle is unpacked, and the class exposes getters only.
 */
package com.ralvero.galaxyagro.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A farmer as listed and edited. Every value is a String. The id is read from the key
 * fld_farmer_id; the other fields from keys equal to their names. Crop ids, acres, irrigation ids,
 * cattle ids and cattle counts are lists joined with ", " (index-aligned), product ids a list
 * joined with ",". Parcelable so the edit screen gets it in a Bundle.
 */
public class FarmerDetails implements Parcelable {

    /**
     * Gson fills farmerId from the JSON key fld_farmer_id; without the annotation it would look
     * for a key named farmerId.
     */
    @SerializedName("fld_farmer_id")
    String farmerId;
    String fld_farmer_name;
    String fld_contact_person_name;
    String fld_address;
    String fld_mobile_no;
    String fld_mobile_no2;
    String fld_email;
    String state_id;
    String dist_id;
    String taluka_id;
    String dist_name;
    String taluka_name;
    String village;
    /**
     * Example: crop_id "3, 7" with acre "2, 1.5" means crop 3 on 2 acres and crop 7 on 1.5,
     * matched by position after splitting both on ", ".
     */
    String crop_id;
    String acre;
    String irrigation_id;
    /**
     * Joined with a bare comma, so splitting "5,9" on ", " would leave it as one item.
     */
    String product_id;
    String current_product_used;
    String fld_meeting_location;
    String fld_category_id;
    String fld_aadhaar_no;
    String fld_market_nearby;
    /**
     * Paired by position with fld_cattle_count: ids "1, 4" with counts "2, 5" give 2 of cattle id
     * 1 and 5 of cattle id 4.
     */
    String fld_cattle_id;
    String fld_cattle_count;

    protected FarmerDetails(Parcel in) {
        // readString gives back the null that was written for an absent value, so missing JSON
        // keys stay null after the round trip.
        farmerId = in.readString();
        fld_farmer_name = in.readString();
        fld_contact_person_name = in.readString();
        fld_address = in.readString();
        fld_mobile_no = in.readString();
        fld_mobile_no2 = in.readString();
        fld_email = in.readString();
        state_id = in.readString();
        dist_id = in.readString();
        taluka_id = in.readString();
        dist_name = in.readString();
        taluka_name = in.readString();
        village = in.readString();
        crop_id = in.readString();
        acre = in.readString();
        irrigation_id = in.readString();
        product_id = in.readString();
        current_product_used = in.readString();
        fld_meeting_location = in.readString();
        fld_category_id = in.readString();
        fld_aadhaar_no = in.readString();
        fld_market_nearby = in.readString();
        fld_cattle_id = in.readString();
        fld_cattle_count = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must match the read order in the Parcel constructor field for field.
        dest.writeString(farmerId);
        dest.writeString(fld_farmer_name);
        dest.writeString(fld_contact_person_name);
        dest.writeString(fld_address);
        dest.writeString(fld_mobile_no);
        dest.writeString(fld_mobile_no2);
        dest.writeString(fld_email);
        dest.writeString(state_id);
        dest.writeString(dist_id);
        dest.writeString(taluka_id);
        dest.writeString(dist_name);
        dest.writeString(taluka_name);
        dest.writeString(village);
        dest.writeString(crop_id);
        dest.writeString(acre);
        dest.writeString(irrigation_id);
        dest.writeString(product_id);
        dest.writeString(current_product_used);
        dest.writeString(fld_meeting_location);
        dest.writeString(fld_category_id);
        dest.writeString(fld_aadhaar_no);
        dest.writeString(fld_market_nearby);
        dest.writeString(fld_cattle_id);
        dest.writeString(fld_cattle_count);
    }

    @Override
    public int describeContents() {
        // Zero because the parcel holds only strings and no file descriptors.
        return 0;
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild a FarmerDetails from a
     * Parcel, such as one inside a Bundle.
     */
    public static final Creator<FarmerDetails> CREATOR = new Creator<FarmerDetails>() {
        @Override
        public FarmerDetails createFromParcel(Parcel in) {
            return new FarmerDetails(in);
        }

        @Override
        public FarmerDetails[] newArray(int size) {
            // Used when an array of these is unparcelled; the slots start null and are filled by
            // createFromParcel.
            return new FarmerDetails[size];
        }
    };

    public String getFarmerId() {
        return farmerId;
    }

    public String getFld_farmer_name() {
        return fld_farmer_name;
    }

    public String getFld_contact_person_name() {
        return fld_contact_person_name;
    }

    public String getFld_address() {
        return fld_address;
    }

    public String getFld_mobile_no() {
        return fld_mobile_no;
    }

    public String getFld_mobile_no2() {
        return fld_mobile_no2;
    }

    public String getFld_email() {
        return fld_email;
    }

    public String getState_id() {
        return state_id;
    }

    public String getDist_id() {
        return dist_id;
    }

    public String getTaluka_id() {
        return taluka_id;
    }

    public String getDist_name() {
        return dist_name;
    }

    public String getTaluka_name() {
        return taluka_name;
    }

    public String getVillage() {
        return village;
    }

    public String getCrop_id() {
        return crop_id;
    }

    public String getAcre() {
        return acre;
    }

    public String getIrrigation_id() {
        return irrigation_id;
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getCurrent_product_used() {
        return current_product_used;
    }

    public String getFld_meeting_location() {
        return fld_meeting_location;
    }

    public String getFld_category_id() {
        return fld_category_id;
    }

    public String getFld_aadhaar_no() {
        return fld_aadhaar_no;
    }

    public String getFld_market_nearby() {
        return fld_market_nearby;
    }

    public String getFld_cattle_id() {
        return fld_cattle_id;
    }

    public String getFld_cattle_count() {
        return fld_cattle_count;
    }
}
