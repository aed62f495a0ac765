/*
 * A map location with public latitude, longitude, address and zoom fields.
 */
package com.garnonia.mo.client.module.mochat.bean;

public class LocationInfo{
	
	public double mLatitude;
	public double mLongitude;
	public String mAddress;
	public float  mZoom;

	public LocationInfo(double lat, double lon, String address, float zoom)
	{
		mLatitude = lat;
		mLongitude = lon;
		mAddress  = address;
		mZoom = zoom;
	}
	/**
	 * Leaves both coordinates and the zoom at 0 and the address null until the fields are
	 * assigned.
	 */
	public LocationInfo()
	{
		
	}
}
