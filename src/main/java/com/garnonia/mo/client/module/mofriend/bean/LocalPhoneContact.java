/*
 * Holds one entry of the phone's address book as plain String properties (name, umid, department,
 * one mobile and one office number), which are filled through the setters and read back when the
 * object is turned into JSON for H5. Unlike WebPhoneContact, which keeps lists, each number field
 * here holds a single value.
 */
package com.garnonia.mo.client.module.mofriend.bean;

import java.io.Serializable;

/**
 * A contact of the phone's address book handed to H5 as JSON by searchphonecontact.
 */
public class LocalPhoneContact implements Serializable {
    private String username;
    private String umid;
    private String department;
    /**
     * One number only; nothing here checks its format, so whatever the setter receives is kept as
     * it is.
     */
    private String mobile;
    private String officephone;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUmid() {
        return umid;
    }

    public void setUmid(String umid) {
        this.umid = umid;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getOfficephone() {
        return officephone;
    }

    public void setOfficephone(String officephone) {
        this.officephone = officephone;
    }
}
