/*
 * Holds the monthly halt and DA expense values as strings, mapped by Gson from the matching keys;
 * @Expose keeps both fields when Gson is set to include only exposed fields.
 */
package com.ralvero.galaxyagro.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Expense {
    @SerializedName("monthlyHaltExpense")
    @Expose
    private String monthlyHaltExpense;
    @SerializedName("monthlyDAExpense")
    @Expose
    private String monthlyDAExpense;

    public String getMonthlyDAExpense() {
        return monthlyDAExpense;
    }

    public void setMonthlyDAExpense(String monthlyDAExpense) {
        this.monthlyDAExpense = monthlyDAExpense;
    }

    public String getMonthlyHaltExpense() {
        return monthlyHaltExpense;
    }

    public void setMonthlyHaltExpense(String monthlyHaltExpense) {
        this.monthlyHaltExpense = monthlyHaltExpense;
    }
}
