/*
 * Holds an immutable location-message record: coordinates, address text, the reverse-geocode
 * address component and a map zoom level, each returned by a getter.
 */
package com.garnonia.mo.client.plugin.maplocation;

import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

/**
 * @description:位置消息model
 */
public class LocationInfo{

	private final double mLatitude;
	private final double mLongitude;
	private final String mLocationAddress;
	private final ReverseGeoCodeResult.AddressComponent mMKAddrInfo;
	private final float mZoom;
	
	public LocationInfo(double latitude, double longitude, String locAddress, ReverseGeoCodeResult.AddressComponent mKAddrInfo,
			float mapZoom) {
		// The arguments are not stored as given: decrypt shifts and rotates them, so getLatitude
		// and getLongitude return the converted pair rather than the values passed in.
		double[] ds = PALocationUtils.decrypt(latitude, longitude);
		this.mLatitude = ds[0];
		this.mLongitude = ds[1];
		this.mLocationAddress = locAddress; 
		this.mMKAddrInfo = mKAddrInfo;
		this.mZoom = mapZoom;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}  

	public String getLocationAddress() {
		return mLocationAddress;
	}

	public ReverseGeoCodeResult.AddressComponent getMKAddrInfo() {
		return mMKAddrInfo;
	}

	public float getZoom() {
		return mZoom;
	}

}
