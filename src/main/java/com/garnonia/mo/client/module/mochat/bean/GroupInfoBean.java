/*
 * A reply with a summary of one group: its name, a time-limit flag, member icons, the member count
 * and a membership flag.
 */
package com.garnonia.mo.client.module.mochat.bean;

import com.garnonia.mo.client.commons.httpvolley.BaseResult;

import java.io.Serializable;
import java.util.List;

public class GroupInfoBean extends BaseResult implements Serializable{
	
	public GroupInfo value;
	
	/**
	 * A non-static inner class, so each GroupInfo is created through an enclosing GroupInfoBean,
	 * keeps a reference to it and serializes it along with itself.
	 */
	public class GroupInfo implements Serializable{
		
		public String groupName;
		public boolean isLimitTime;
		public List<String> memberIcon;
		public int memberNumber;
		public boolean isGroupMember;
		
	}
}
