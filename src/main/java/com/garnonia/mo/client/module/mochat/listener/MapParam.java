/*
 * String keys for location data: latitude, longitude, zoom, address, place name and static image
 * file name. The zoom, address and place name keys share a "location_" prefix.
 */
package com.garnonia.mo.client.module.mochat.listener;

/**
 * 	MoMapParam。 
 *	Description:地图数据参数 。 
 */

public interface MapParam { 
	public final static String LATITUDE = "latitude"; //纬度
	public final static String LONGITUDE = "longitude"; //经度
	public final static String ZOOM = "location_zoom"; //级别
	public final static String ADDRESS = "location_address";//详细地址
	public final static String NICKNAME = "location_nickname";//建筑及标识名
    public final static String PICTURENAME = "picture_name"; //静态图图片名
}
