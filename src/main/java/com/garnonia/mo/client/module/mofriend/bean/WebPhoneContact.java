/*
 * Holds one organisation contact for H5 as name, umid and department Strings plus two lists of
 * numbers, so one contact can carry several mobile and office numbers. The setters store the given
 * lists without copying or checking them.
 */
package com.garnonia.mo.client.module.mofriend.bean;

import java.io.Serializable;
import java.util.List;

/**
 * An organisation contact handed to H5 as JSON by searchcontact.
 */
public class WebPhoneContact implements Serializable {
    private String username;
    private String umid;
    private String department;
    /**
     * A null list and an empty list are both possible here; nothing in this class fills in a
     * default.
     */
    private List<String> mobile;
    private List<String> officephone;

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

    public List<String> getMobile() {
        return mobile;
    }

    public void setMobile(List<String> mobile) {
        this.mobile = mobile;
    }

    public List<String> getOfficephone() {
        return officephone;
    }

    public void setOfficephone(List<String> officephone) {
        this.officephone = officephone;
    }
}
