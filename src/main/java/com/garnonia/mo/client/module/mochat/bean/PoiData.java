/*
 * Plain mutable holder for one map point: coordinates, name, address, full address and a checked
 * flag.
 */
package com.garnonia.mo.client.module.mochat.bean;

public class PoiData {

    public double latitude;

    public double longitude;

    public String name;

    public String address;

    public boolean checked;

    public String fullAddress;
}
