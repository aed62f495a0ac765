/*
 * Public status and text fields are read and written directly, and an unset status is 0, which
 * equals STATUS_OFFLINE.
 */
package com.garnonia.mo.client.module.mofriend.bean;

public class FriendStatus {
	public static final int STATUS_OFFLINE=0;
	public static final int STATUS_ONLINE=1;
	public static final int STATUS_BUSY=2;
	public static final String STATUS_STAFF="0";
	

	//user online status
	public int  status;
	
	public String text;
	
	public FriendStatus(){

	}
	
}
