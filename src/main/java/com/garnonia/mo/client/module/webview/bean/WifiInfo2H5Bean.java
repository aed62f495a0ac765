/*
 * Serializable holder for a Wi-Fi network's SSID and security type, passed on for H5 with plain
 * accessors.
 */
package com.garnonia.mo.client.module.webview.bean;

import java.io.Serializable;

/**
 * Wifi信息推送给H5需要格式的bean对象
 * 
*/
public class WifiInfo2H5Bean implements Serializable{
	/**
	 * Wifi名称
	 */
	private String SSID;
	/**
	 * Wifi类型：如WPA、WEP
	 */
	private String TYPE;
	public String getSSID() {
		return SSID;
	}
	public void setSSID(String sSID) {
		SSID = sSID;
	}
	public String getTYPE() {
		return TYPE;
	}
	public void setTYPE(String tYPE) {
		TYPE = tYPE;
	}

	
}
