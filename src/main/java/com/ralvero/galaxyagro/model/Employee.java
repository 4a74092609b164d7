/*
 * Holds an employee id and name; toString returns the name, so the object prints as the name.
 */
package com.ralvero.galaxyagro.model;

public class Employee {

    String empId;
    String empName;

    public String getEmpId() {
        return empId;
    }

    public String getEmpName() {
        return empName;
    }

    @Override
    public String toString() {
        return empName;
    }
}
