/*
 * Expense type with a name, id and image name mapped from JSON, plus an Amount that is set through
 * setAmount.
 */
package com.ralvero.galaxyagro.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ExpenseParameters {
    @SerializedName("fld_exp_name")
    @Expose
    private String fldExpName;
    @SerializedName("fld_exp_id")
    @Expose
    private String fldExpId;
    @SerializedName("fldImageName")
    @Expose
    private String fldImageName;
    private double Amount;

    public String getFldImageName() {
        return fldImageName;
    }

    public void setFldImageName(String fldImageName) {
        this.fldImageName = fldImageName;
    }

    public String getFldExpId() {
        return fldExpId;
    }

    public void setFldExpId(String fldExpId) {
        this.fldExpId = fldExpId;
    }

    public String getFldExpName() {
        return fldExpName;
    }

    public void setFldExpName(String fldExpName) {
        this.fldExpName = fldExpName;
    }

    public double getAmount() {
        return Amount;
    }

    public void setAmount(double amount) {
        Amount = amount;
    }
}
