/*
 * Holds one collection entry's remark, cheque, bank, transfer, payment, status, total, outlet and
 * user values. Every value, including amounts and dates, is a String, so nothing here parses or
 * checks them.
 */
package com.ralvero.galaxyagro.model;

public class CollectionList {

    /**
     * The remark and the cheque, bank, branch, deposit bank, rtgs and neft fields have getters
     * only; outside this package they can only be read.
     */
    String fld_remark;
    String fld_pc_cheque_no;
    String fld_pc_cheque_date;
    String fld_pc_bank_name;
    String fld_pc_branch_name;
    String fld_pc_deposit_bank_name;
    String fld_pc_rtgs_no;
    String fld_pc_neft_no;
    /**
     * Every field from here down has both a getter and a setter, so these values can be changed
     * after the object is built.
     */
    String fld_pc_payment_mode;
    String fld_pc_payment_date;
    String fld_status;
    /**
     * Grand total and payment amount are separate strings; nothing here compares them or derives
     * one from the other.
     */
    String fld_grand_total;
    String fld_pc_payment_amount;
    String fld_outlet_name;
    String fld_pc_user_id;

    public String getFld_remark() {
        return fld_remark;
    }

    public String getFld_pc_cheque_no() {
        return fld_pc_cheque_no;
    }

    public String getFld_pc_cheque_date() {
        return fld_pc_cheque_date;
    }

    public String getFld_pc_bank_name() {
        return fld_pc_bank_name;
    }

    public String getFld_pc_branch_name() {
        return fld_pc_branch_name;
    }

    public String getFld_pc_deposit_bank_name() {
        return fld_pc_deposit_bank_name;
    }

    public String getFld_pc_rtgs_no() {
        return fld_pc_rtgs_no;
    }

    public String getFld_pc_neft_no() {
        return fld_pc_neft_no;
    }

    public String getFld_pc_payment_mode() {
        return fld_pc_payment_mode;
    }

    public void setFld_pc_payment_mode(String fld_pc_payment_mode) {
        this.fld_pc_payment_mode = fld_pc_payment_mode;
    }

    public String getFld_pc_payment_date() {
        return fld_pc_payment_date;
    }

    public void setFld_pc_payment_date(String fld_pc_payment_date) {
        this.fld_pc_payment_date = fld_pc_payment_date;
    }

    public String getFld_status() {
        return fld_status;
    }

    public void setFld_status(String fld_status) {
        this.fld_status = fld_status;
    }

    public String getFld_grand_total() {
        return fld_grand_total;
    }

    public void setFld_grand_total(String fld_grand_total) {
        this.fld_grand_total = fld_grand_total;
    }

    public String getFld_pc_payment_amount() {
        return fld_pc_payment_amount;
    }

    public void setFld_pc_payment_amount(String fld_pc_payment_amount) {
        this.fld_pc_payment_amount = fld_pc_payment_amount;
    }

    public String getFld_outlet_name() {
        return fld_outlet_name;
    }

    public void setFld_outlet_name(String fld_outlet_name) {
        this.fld_outlet_name = fld_outlet_name;
    }

    public String getFld_pc_user_id() {
        return fld_pc_user_id;
    }

    public void setFld_pc_user_id(String fld_pc_user_id) {
        this.fld_pc_user_id = fld_pc_user_id;
    }
}
