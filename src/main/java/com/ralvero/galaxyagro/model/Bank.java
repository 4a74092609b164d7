/*
 * Holds a bank name; toString returns that name, so the object prints as the name alone.
 */
package com.ralvero.galaxyagro.model;

public class Bank {

    String fld_bank_name;

    public String getFld_bank_name() {
        return fld_bank_name;
    }

    @Override
    public String toString() {
        return fld_bank_name;
    }
}
