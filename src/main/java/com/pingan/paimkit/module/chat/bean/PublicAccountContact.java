/*
 * Holds one public account as a contact: user name, display name, avatar, summary, menus, auth and
 * verification data, visibility flags and versions. Identity rests on username alone, which equals
 * and hashCode share. The IContact getUserName returns the display name instead. Nothing in this
 * class reads the A, U and D constants.
 */
package com.pingan.paimkit.module.chat.bean;

import android.text.TextUtils;

import com.pingan.paimkit.common.bean.IContact;

import java.io.Serializable;

/**
 * 公众账号
 */
public class PublicAccountContact implements IContact, Serializable {
    /**
     * [新增标志]
     */
    public static final String PUBLIC_ACCOUNT_ADD = "A";
    /**
     * [修改标志]
     */
    public static final String PUBLIC_ACCOUNT_UPD = "U";
    /**
     * [删除标志]
     */
    public static final String PUBLIC_ACCOUNT_DEL = "D";


    private static final long serialVersionUID = 1L;
    /**
     * [公众账号类型]
     */
    private int publicAccountType;
    /**
     * [公众账号可否减除]
     */
    private boolean isCancelable;
    /**
     * This is the identity key for equals and hashCode. It is not the value that getUserName
     * returns.
     */
    private String username;
    private String nickname;
    private String imagePath;
    private String compendium;
    private String heartID;
    private String phonetic;
    private String fullJid;
    private String menus;
    private int hideable;
    private int enable;
    //认证信息  认证图片
    private String authInfo;
    private String authImgUrl;
    //验证信息
    private String verificationType;
    /**
     * Defaults to "public", whereas GroupContact's chatType defaults to "room".
     */
    private String chatType = "public";
    private int recommendId;
    //最大版本号
    private String maxVersion;

    public String getPublicExt() {
        return publicExt;
    }

    public void setPublicExt(String publicExt) {
        this.publicExt = publicExt;
    }

    /**
     * 扩展字段
     */

    private String publicExt;

    public int getRecommendId() {
        return recommendId;
    }

    public void setRecommendId(int recommendId) {
        this.recommendId = recommendId;
    }

    public String getMaxVersion() {
        return maxVersion;
    }

    public void setMaxVersion(String maxVersion) {
        this.maxVersion = maxVersion;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getCompendium() {
        return compendium;
    }

    public void setCompendium(String compendium) {
        this.compendium = compendium;
    }

    public String getHeartID() {
        return heartID;
    }

    public void setHeartID(String heartID) {
        this.heartID = heartID;
    }

    public String getPhonetic() {
        return phonetic;
    }


    public void setPhonetic(String phonetic) {
        this.phonetic = phonetic;
    }

    public String getFullJid() {
        return fullJid;
    }

    public void setFullJid(String fullJid) {
        this.fullJid = fullJid;
    }

    public String getMenus() {
        return menus;
    }

    public void setMenus(String menus) {
        this.menus = menus;
    }

    public int getHideable() {
        return hideable;
    }

    public void setHideable(int hideable) {
        this.hideable = hideable;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public String getAuthInfo() {
        return authInfo;
    }

    public void setAuthInfo(String authInfo) {
        this.authInfo = authInfo;
    }

    public String getAuthImgUrl() {
        return authImgUrl;
    }

    public void setAuthImgUrl(String authImgUrl) {
        this.authImgUrl = authImgUrl;
    }

    public String getVerificationType() {
        return verificationType;
    }

    public void setVerificationType(String verificationType) {
        this.verificationType = verificationType;
    }

    public String getChatType() {
        return chatType;
    }

    public void setChatType(String chatType) {
        this.chatType = chatType;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }


    /**
     * Returns isCancelable. This pair is the only way to reach that field, which is separate from
     * canCancleSubscribe behind isCanCancelAttention.
     */
    public boolean isDefaultAttention() {
        return isCancelable;
    }

    public void setDefaultAttention(boolean isCancelable) {
        this.isCancelable = isCancelable;
    }

    @Override
    public String toString() {
        // Prints only the basic identity, menu and flag fields. Auth, verification, type, version
        // and extension fields are left out.
        return "username:" + username
                + " nickname:" + nickname
                + " imagePath:" + imagePath
                + " compendium:" + compendium
                + " heartID:" + heartID
                + " phonetic:" + phonetic
                + " fullJid:" + fullJid
                + " menus:" + menus
                + " hideable:" + hideable
                + " enable:" + enable
                + " chatType:" + chatType;
    }

    @Override
    public String getUserName() {
        // Returns nickname, not username, so getUserName and getUsername differ here, and callers
        // using the IContact view get the display name.
        return nickname;
    }

    @Override
    public int getType() {
        return 0;
    }

    public boolean isCanCancelAttention() {
        return canCancleSubscribe;
    }

    public void setCanCancelAttention(boolean canCancleSubscribe) {
        this.canCancleSubscribe = canCancleSubscribe;
    }

    /**
     * Backs isCanCancelAttention and setCanCancelAttention and starts as false.
     */
    private boolean canCancleSubscribe;

    public int getPublicAccountType() {
        return publicAccountType;
    }

    public void setPublicAccountType(int publicAccountType) {
        this.publicAccountType = publicAccountType;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }
        // Requires an exact class match, so an instance of a subclass never equals a
        // PublicAccountContact.
        if (getClass() != obj.getClass()) {
            return false;
        }
        PublicAccountContact other = (PublicAccountContact) obj;
        // Null and empty usernames count as the same, so contacts whose usernames are null and ""
        // are equal. All other fields are ignored.
        if (TextUtils.isEmpty(username)) {
            if (!TextUtils.isEmpty(other.getUsername())) {
                return false;
            }
        } else if (!username.equals(other.getUsername())) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Maps both null and "" to 0, matching equals. Either case gives 31 * 1 + 0 = 31.
        result = prime * result + ((TextUtils.isEmpty(username)) ? 0 : username.hashCode());
        return result;
    }

}
