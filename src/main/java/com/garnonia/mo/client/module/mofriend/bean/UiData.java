/*
 * Result container for a contact load: the contact list, the exception from a failed load, and the
 * IDs of users who have IM enabled, a list that starts empty rather than null.
 */
package com.garnonia.mo.client.module.mofriend.bean;

import com.garnonia.mo.client.commons.https.mohttp.MessagingException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UiData implements Serializable{
	private static final long serialVersionUID = -8752244526435616166L;
	/**	 * 联系人列表 */	
	public List<UiContact> cs;
	/**	 * 异常信息 */
	public MessagingException e;
	//获取到的开通IM的用户um号
	public ArrayList<String> imEnabledUids = new ArrayList<>();

}
