/*
 * Splits and builds address strings of the form user@domain/resource with plain string splits on
 * "@" and "/". The getters hand back null or empty input unchanged, so possibly absent values can
 * pass straight through them. The builders join a bare user name to a domain and resource read
 * from the IMClientConfig singleton on every call, so that configuration must be filled before
 * they are used.
 */
package com.pingan.core.im.parser;

import android.text.TextUtils;

import com.pingan.core.im.client.IMClientConfig;

class JidManipulatorImpl implements JidManipulator {

	/**
	 * 获取完整Jid
	 */
	@Override
	public String getJid(String fullJid) {
		if(!TextUtils.isEmpty(fullJid)){
			// Keeps the text before the first "/", so "u@d/r" gives "u@d"; input without "/" comes
			// back whole.
			fullJid = fullJid.split("/")[0];
		}
        return fullJid;
	}
	/**
	 * 获取用户名如： 10010000@PA-XGID 返回10010000
	 * @param fullJid
	 * @return
	 */
	@Override
	public String getUsername(String fullJid) {
		if(!TextUtils.isEmpty(fullJid)){
			fullJid = fullJid.split("@")[0];
		}
        return fullJid;
	}
	
	@Override
	public String getFromdevice(String fullJid) {
		if (!TextUtils.isEmpty(fullJid)) {
			if (fullJid.contains("/")) {
				// Limit -1 keeps trailing empty strings, so "u@d/" yields "" instead of failing on
				// index 1. Only the segment between the first and second "/" is kept: "u@d/a/b"
				// gives "a".
				fullJid = fullJid.split("/", -1)[1];
			} else {
				fullJid = null;
			}
		}
		return fullJid;
	}
	
	@Override
	public String getServerName(String fullJid) {
		if(!TextUtils.isEmpty(fullJid)){
			// The resource is stripped first, so "u@d/r" yields "d"; with no "@" the address minus
			// its resource is returned.
			fullJid = getJid(fullJid);
			String[] jidSplit = fullJid.split("@");
		    if (jidSplit!=null&& jidSplit.length>1) {
			  fullJid = jidSplit[1];
		    }
		}
        return fullJid;
	}
	
	/**
	 * 返回第一个"/"之后的内容，没有"/"时返回空串
	 */
	@Override
	public String getResource(String resource){
		if (resource == null) {
			return null;
		}
		// Unlike getFromdevice, everything after the first "/" is kept, so "u@d/a/b" gives "a/b".
		int index = resource.indexOf("/");
		if (index+1 > resource.length() || index < 0) {
			return "";
		}
		
		return resource.substring(index+1);
	}

	@Override
	public String splitJointJid(String notFullJid, UserType uType) {
		
		if (notFullJid == null) {
			return null;
		}
		
		String jointJid = "";
		// The domain depends on the address kind, and unlisted kinds fall back to the server name
		// like Friend; "1001" as Group becomes "1001@" followed by the conference host.
		switch (uType) {
		case Friend:
			jointJid = IMClientConfig.getInstance().getServerName();
			break;
		case Group:
			jointJid = IMClientConfig.getInstance().getConferenceHost();
			break;
		case PublicAccount:
			jointJid = IMClientConfig.getInstance().getPublicSpaceName();
			break;
		case Meeting:
			jointJid = IMClientConfig.getInstance().getMeetingHost();
			break;
		default:
			jointJid = IMClientConfig.getInstance().getServerName();
		}
		
		StringBuilder sb = new StringBuilder(notFullJid);
		sb.append("@").append(jointJid);
		return sb.toString();
	}
	
	@Override
	public String splitJointFullJid(String notFullJid, UserType uType){
	    
	    String jointJid = splitJointJid(notFullJid, uType);
	    
	    // The full form is the bare address plus "/" and this client's own resource from config.
	    jointJid = jointJid + "/" + IMClientConfig.getInstance().getResource();
	    return jointJid;
	}
	@Override
	public String splitJointFullJid(String notFullJid){
	    return notFullJid + "/" + IMClientConfig.getInstance().getResource();
	}
	
	@Override
	public boolean isJid(String jid) {
		// These three checks classify a string by its separators: a bare address has "@" but no
		// "/", a full one has both, and a user name has neither.
		return !TextUtils.isEmpty(jid) && jid.contains("@") && !jid.contains("/");
	}
	@Override
	public boolean isFullJid(String jid) {
		return !TextUtils.isEmpty(jid) && jid.contains("@") && jid.contains("/");
	}
	@Override
	public boolean isUsername(String jid) {
		return !TextUtils.isEmpty(jid) && !jid.contains("@") && !jid.contains("/");
	}
}
