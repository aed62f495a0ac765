/*
 * Every value is a String, coordinates included, so they serialize as JSON strings rather than
 * numbers; a field never set stays null.
 */
package com.garnonia.mo.client.module.mochat.bean;

/**
 * Location handed to a web page as JSON.
 */
public class MoLocation {

    private String locationFlag;
    private String longitude;
    private String latitude;
    private String address;
    private String addressDetail;
    private String code;

    public void setLocationFlag(String locationFlag) {
        this.locationFlag = locationFlag;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAddressDetail(String addressDetail) {
        this.addressDetail = addressDetail;
    }

    public void setCode(String code) {
        this.code = code;
    }

}
