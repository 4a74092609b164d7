/*
 * Holds one outlet's contact, address, location and code values as Strings, filled from a reply
 * and then carried between screens as a Parcelable. The Parcel constructor and writeToParcel
 * handle the same seventeen fields in the same order, and CREATOR is how Android rebuilds an
 * instance on the receiving side. Latitude, longitude, radius and distance must be parsed by
 * whoever needs them as numbers. Any of them is null when the reply leaves its key out.
 */
package com.ralvero.galaxyagro.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A dealer outlet near the user. Every value is a String, coordinates, radius and distance
 * included. The camel-case fields are read from the fld_* keys named in their annotations; the
 * others from keys equal to their names. Parcelable so the edit screen gets it in a Bundle.
 */
public class OutletDetails implements Parcelable {

    @SerializedName("fld_outlet_id")
    String fldOutletId;

    @SerializedName("fld_outlet_name")
    String fldOutletName;

    @SerializedName("fld_outlet_person")
    String fldOutletPerson;

    @SerializedName("fld_outletper_mobile")
    String fldOutletperMobile;

    @SerializedName("fld_outlet_mobile")
    String fldOutletMobile;

    @SerializedName("fld_outletper_email")
    String fldOutletperEmail;

    @SerializedName("fld_gst_no")
    String fldGstNo;

    @SerializedName("fld_outlet_address")
    String fldOutletAddress;

    @SerializedName("fld_outlet_state")
    String fldOutletState;

    @SerializedName("fld_outlet_district")
    String fldOutletDistrict;

    @SerializedName("fld_outlet_taluka")
    String fldOutletTaluka;

    @SerializedName("fld_latitude")
    String fldLatitude;

    @SerializedName("fld_longitude")
    String fldLongitude;

    /**
     * These have no setters and are filled only from the reply or from a Parcel.
     */
    String fld_code;
    String fld_remark;
    String definedRadius;
    String outletDistance;

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A Parcel stores no names,
     * so adding, removing or swapping a field on one side without the other shifts every later
     * value into the wrong field. A null String written by writeString comes back as null here.
     */
    protected OutletDetails(Parcel in) {
        fldOutletId = in.readString();
        fldOutletName = in.readString();
        fldOutletPerson = in.readString();
        fldOutletperMobile = in.readString();
        fldOutletMobile = in.readString();
        fldOutletperEmail = in.readString();
        fldGstNo = in.readString();
        fldOutletAddress = in.readString();
        fldOutletState = in.readString();
        fldOutletDistrict = in.readString();
        fldOutletTaluka = in.readString();
        fldLatitude = in.readString();
        fldLongitude = in.readString();
        fld_code = in.readString();
        fld_remark = in.readString();
        definedRadius = in.readString();
        outletDistance = in.readString();
    }

    /**
     * Writes all seventeen fields as Strings; flags are not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fldOutletId);
        dest.writeString(fldOutletName);
        dest.writeString(fldOutletPerson);
        dest.writeString(fldOutletperMobile);
        dest.writeString(fldOutletMobile);
        dest.writeString(fldOutletperEmail);
        dest.writeString(fldGstNo);
        dest.writeString(fldOutletAddress);
        dest.writeString(fldOutletState);
        dest.writeString(fldOutletDistrict);
        dest.writeString(fldOutletTaluka);
        dest.writeString(fldLatitude);
        dest.writeString(fldLongitude);
        dest.writeString(fld_code);
        dest.writeString(fld_remark);
        dest.writeString(definedRadius);
        dest.writeString(outletDistance);
    }

    /**
     * 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks this field up by the name CREATOR to unparcel the class, so it must stay
     * public, static and final under that name.
     */
    public static final Creator<OutletDetails> CREATOR = new Creator<OutletDetails>() {
        @Override
        public OutletDetails createFromParcel(Parcel in) {
            return new OutletDetails(in);
        }

        @Override
        public OutletDetails[] newArray(int size) {
            // Returns an array of the requested size filled with nulls, for use when a Parcel
            // holds an array of outlets.
            return new OutletDetails[size];
        }
    };

    public String getFldOutletId() {
        return fldOutletId;
    }

    public String getFldOutletName() {
        return fldOutletName;
    }

    public String getFldOutletPerson() {
        return fldOutletPerson;
    }

    public String getFldOutletperMobile() {
        return fldOutletperMobile;
    }

    public String getFldOutletMobile() {
        return fldOutletMobile;
    }

    public String getFldOutletperEmail() {
        return fldOutletperEmail;
    }

    public String getFldGstNo() {
        return fldGstNo;
    }

    public String getFldOutletAddress() {
        return fldOutletAddress;
    }

    public String getFldOutletState() {
        return fldOutletState;
    }

    public String getFldOutletDistrict() {
        return fldOutletDistrict;
    }

    public String getFldOutletTaluka() {
        return fldOutletTaluka;
    }

    public String getFldLatitude() {
        return fldLatitude;
    }

    public String getFldLongitude() {
        return fldLongitude;
    }

    public String getFld_code() {
        return fld_code;
    }

    public String getFld_remark() {
        return fld_remark;
    }

    public String getDefinedRadius() {
        return definedRadius;
    }

    public String getOutletDistance() {
        return outletDistance;
    }
}
