/*
 * Holds one member of a group chat: account, nickname, remark, role, status, sex and avatar path,
 * exposed through IContact with memberNick as the nickname. Identity is the pair of username and
 * groupId, which both equals and hashCode use. The same account in two groups therefore gives two
 * distinct members.
 */
package com.pingan.paimkit.module.chat.bean;

import android.text.TextUtils;

import com.pingan.paimkit.common.bean.IContact;

import java.io.Serializable;

public class GroupMemberContact implements IContact,Serializable{
    private static final long serialVersionUID = 1L;
	private String username;
	private String imagePath;
	private String groupId;
	private String memberNick;
	private String memberRemark;
	/**
	 * Stored as the code "10" for owner or "20" for anyone else. The getter and setter translate
	 * between these codes and the words "owner" and "member".
	 */
	private String memberRole;
	private String memberStauts;
	private String createTime;
	private int loacl = 1;
	private String sex;

    private boolean banned = false;

    public boolean isBanned() {
        return banned;
    }

    public void setBanned(boolean banned) {
        this.banned = banned;
    }

    public String getUserName() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getMemberNick() {
        return memberNick;
    }

    public void setMemberNick(String memberNick) {
        this.memberNick = memberNick;
    }

    public String getMemberRemark() {
        return memberRemark;
    }

    public void setMemberRemark(String memberRemark) {
        this.memberRemark = memberRemark;
    }

    public String getMemberRole() {
        // Any stored value other than "10" reads as "member", including null before any setter
        // call.
        return "10".equals(memberRole) ? "owner":"member";
    }

    public void setMemberRole(String memberRole) {
        // Only the exact word "owner" maps to "10". Any other input, such as "admin" or null, is
        // stored as "20" and reads back as "member".
        if("owner".equals(memberRole)) {
            this.memberRole = "10";
        }else{
            this.memberRole = "20";
        }
    }

    public String getMemberStauts() {
        return memberStauts;
    }

    public void setMemberStauts(String memberStauts) {
        this.memberStauts = memberStauts;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getLoacl() {
        return loacl;
    }

    public void setLoacl(int loacl) {
        this.loacl = loacl;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes the same two fields that equals compares, so equal members always produce equal
		// hash codes.
		result = prime * result + ((groupId == null) ? 0 : groupId.hashCode());
		result = prime * result + ((username == null) ? 0 : username.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if(obj instanceof GroupMemberContact){
			GroupMemberContact temp = (GroupMemberContact)obj;
			// A member with an empty username or groupId on either side is unequal to every
			// object, itself included, so such entries never match in set or list lookups.
			if(TextUtils.isEmpty(username) || TextUtils.isEmpty(groupId) || TextUtils.isEmpty(temp.username) || TextUtils.isEmpty(temp.groupId)){
				return false;
			}
			
			if(username.equals(temp.username) && groupId.equals(temp.groupId)){
				return true;
			}
		}
		return false;
	}


	@Override
	public String toString() {
		// Prints memberRole as its stored code, "10" or "20", not the word that getMemberRole
		// returns.
		return "GroupMemberContact{" +
				"username='" + username + '\'' +
				", imagePath='" + imagePath + '\'' +
				", groupId='" + groupId + '\'' +
				", memberNick='" + memberNick + '\'' +
				", memberRemark='" + memberRemark + '\'' +
				", memberRole='" + memberRole + '\'' +
				", memberStauts='" + memberStauts + '\'' +
				", createTime='" + createTime + '\'' +
				", loacl=" + loacl +
				", sex='" + sex + '\'' +
				'}';
	}

	@Override
	public String getNickname() {
		return memberNick;
	}

	@Override
	public int getType() {
		return 0;
	}


}
