/*
 * Checks on a background executor whether a contact is in the current user's friends list. It
 * reports FR_FRIEND, FR_NOT_FRIEND or ERROR_CODE to a FriendRelationListener from the task's
 * onSuccess. One shared instance from getInstance keeps the latest request's uids, listener and
 * tracker in fields, and each call to getFRStatus overwrites them.
 */
package com.garnonia.mo.client.module.mofriend.util;

import android.content.Context;

import com.garnonia.mo.client.commons.utils.MoAsyncTask;
import com.garnonia.mo.client.module.main.BackgroundHandler;
import com.garnonia.mo.client.module.mofriend.listener.FriendRelationListener;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.contact.bean.FriendsContact;
import com.pingan.paimkit.module.contact.manager.PMContactManager;

public class FriendRelationshipUtil {

	 /** VIP 用户*/
    public static final int FR_VIP = 1;
    /** 既是VIP又是好友*/
    public static final int FR_VIP_FRIEND  = 2;
    /** 只是好友*/
    public static final int FR_FRIEND =3;
    /** 既不是VIP也不是好友*/
    public static final int FR_NOT_FRIEND =4;
    /** 有可能已解散*/
	public static final int FR_DISMISSION = 5;
	/** 后台出错*/
	public static final int ERROR_CODE = 6;
	private long accountId;
    private static FriendRelationshipUtil friendRelationshipUtil;
    private Context context;
    private FriendRelationListener frListener;
    private MoAsyncTask.Tracker tracker;
    private String selfUid;
    private String contactUid;
    private String selfIdentity;
    private String contactIdentity;
    private String contactJid;
    public static FriendRelationshipUtil getInstance(Context context){
    	// Created lazily on first use, with the application context so that no Activity is kept by
    	// the static field.
    	if(friendRelationshipUtil == null){
    		friendRelationshipUtil = new FriendRelationshipUtil(context.getApplicationContext());
    	}
    	return friendRelationshipUtil;
    }
    
	public FriendRelationshipUtil(Context context) {
		super();
		this.context = context;
		accountId = 1;
	}
	
	/**
	 * The stored selfUid is read from PMDataManager's username rather than taken from the
	 * argument. A null contactUid yields ERROR_CODE. The friend check is an exact, case-sensitive
	 * equals against each friend's user name.
	 */
	public void getFRStatus(final String contactUid,String selfUid,final FriendRelationListener frListener) { 

		this.selfUid = PMDataManager.getInstance().getUsername();
		
		this.contactUid = contactUid;
		this.frListener = frListener;
		// A fresh tracker is made on every call and replaces the previous one in the field.
		tracker =new MoAsyncTask.Tracker();	
		new MoAsyncTask<Void, Void, Integer>(tracker) {
			@Override
			protected Integer doInBackground(Void... params) {
				if (contactUid == null) {
					return ERROR_CODE;
				}
				for (FriendsContact friend : PMContactManager.getInstance().getFriendsContactList()) {
					if (contactUid.equals(friend.getUserName())) {
						return FR_FRIEND;
					}
				}
				return FR_NOT_FRIEND;
			}

			@Override
			protected void onSuccess(Integer status) {
				frListener.onFinish(status);
			}
		}.execute(BackgroundHandler.getExecutor());
	}
    
	
}
