/*
 * Bean for one friend row, with mostly string fields copied to and from storage. A few methods
 * derive values from the fields. getCategory picks the index letter from the stored category, then
 * the pinyin, then the remark or nick name. The org list is kept as a List but also read and
 * written as one ";"-joined string. Identity (equals and hashCode) rests only on username, while
 * list order (compareTo) rests on sortKey and display, so the two do not agree.
 */
package com.pingan.paimkit.module.contact.bean;

import android.text.TextUtils;

import com.pingan.paimkit.common.bean.IContact;
import com.garnonia.lib.androidtools.util.PinyinUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A friend (or the user himself, group "self") as stored in the friends table and shown in the
 * contact list.
 */
public class FriendsContact implements IContact, Serializable, Comparable<FriendsContact> {

    /**
     * A fixed version id, so serialized instances stay readable while the fields are unchanged.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The only field equals and hashCode use. setUsername and setUserName both write it.
     */
    private String username;
    private String nickname;
    private String imagePath;
    private String heartid;
    private String contactGroup;
    private String remarkName;
    private String mobilePhone;
    private String subscription;
    private String region;
    private String signContent;
    private String sex;
    private String authInfo;
    private String authImgUrl;
    private String source;
    private String email;
    /**
     * Tried first by getCategory. Only when it is empty does getCategory convert the remark or
     * nick name.
     */
    private String pinyin;
    private String userType;
    private String authstatus;
    private String loginstate;
    private String employmentNo;
    private String companyName;
    private String deptName;
    private String job;
    /**
     * The second sort key in compareTo, used when sortKeys tie.
     */
    private String display;
    /**
     * Primitive ints here default to 0 until set.
     */
    private int id;
    private int headImageResId;
    private int deleteTextResId;
    /** "0" when messages from this friend are muted. */
    private String msgDisturbSwitch;
    private boolean seniorManager;
    private boolean whiteListFlag;
    private boolean showCategory;
    private String category;
    /**
     * The first sort key in compareTo. A null compares as the text "null".
     */
    private String sortKey;
    /**
     * May be null. The String overload of setOrgNameList sets it to null for empty input.
     */
    private List<String> orgNameList;

    public String getUserName() {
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

    public String getHeartid() {
        return heartid;
    }

    public void setHeartid(String heartid) {
        this.heartid = heartid;
    }

    public String getContactGroup() {
        return contactGroup;
    }

    public void setContactGroup(String contactGroup) {
        this.contactGroup = contactGroup;
    }

    public String getRemarkName() {
        return remarkName;
    }

    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getSubscription() {
        return subscription;
    }

    public void setSubscription(String subscription) {
        this.subscription = subscription;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getSignContent() {
        return signContent;
    }

    public void setSignContent(String signContent) {
        this.signContent = signContent;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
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

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getAuthstatus() {
        return authstatus;
    }

    public void setAuthstatus(String authstatus) {
        this.authstatus = authstatus;
    }

    public String getLoginstate() {
        return loginstate;
    }

    public void setLoginstate(String loginstate) {
        this.loginstate = loginstate;
    }

    public String getEmploymentNo() {
        return employmentNo;
    }

    public void setEmploymentNo(String employmentNo) {
        this.employmentNo = employmentNo;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getHeadImageResId() {
        return headImageResId;
    }

    public void setHeadImageResId(int headImageResId) {
        this.headImageResId = headImageResId;
    }

    public int getDeleteTextResId() {
        return deleteTextResId;
    }

    public void setDeleteTextResId(int deleteTextResId) {
        this.deleteTextResId = deleteTextResId;
    }

    /**
     * Writes the same username field as setUsername.
     */
    public void setUserName(String username) {
        this.username = username;
    }

    /**
     * @return false when the user muted this friend
     */
    public boolean getMsgDisturbSwitch() {
        // Only the exact string "0" gives false. For example, null gives true and "1" gives true.
        return !"0".equals(msgDisturbSwitch);
    }

    /**
     * The raw stored value, which may be null, for writing back unchanged.
     */
    public String getMsgDisturbSwitchExt() {
        return msgDisturbSwitch;
    }

    public void setMsgDisturbSwitch(String msgDisturbSwitch) {
        this.msgDisturbSwitch = msgDisturbSwitch;
    }

    public boolean getSeniorManager() {
        return seniorManager;
    }

    public void setSeniorManager(boolean seniorManager) {
        this.seniorManager = seniorManager;
    }

    public boolean isWhiteListFlag() {
        return whiteListFlag;
    }

    public void setWhiteListFlag(boolean whiteListFlag) {
        this.whiteListFlag = whiteListFlag;
    }

    public boolean isShowCategory() {
        return showCategory;
    }

    public void setShowCategory(boolean showCategory) {
        this.showCategory = showCategory;
    }

    public List<String> getOrgNameList() {
        return orgNameList;
    }

    public void setOrgNameList(List<String> orgNameList) {
        this.orgNameList = orgNameList;
    }

    /**
     * The organisations as stored: names joined by ";".
     */
    public void setOrgNameList(String orgNames) {
        // Splits on ";". For example, "A;B" gives [A, B]. Null or "" gives null. Trailing empty
        // parts are dropped by String.split, so "A;" gives [A]. The ArrayList copy makes the
        // result resizable, unlike the fixed-size list from Arrays.asList.
        this.orgNameList = TextUtils.isEmpty(orgNames) ? null : new ArrayList<String>(Arrays.asList(orgNames.split(";")));
    }

    public String getOrganizeNameList() {
        // The inverse of the String setter. An empty, non-null list joins to "" rather than null.
        return orgNameList == null ? null : TextUtils.join(";", orgNameList);
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getSortKey() {
        return sortKey;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    /**
     * The index letter the contact list sorts under: the one set, else the first letter of the
     * pinyin of the remark or nick name, "#" for anything else.
     */
    public String getCategory() {
        // Any non-null category wins, even an empty string, and skips the derivation below.
        if (category != null) {
            return category;
        }
        String spell = pinyin;
        if (TextUtils.isEmpty(spell)) {
            // The remark name takes precedence over the nick name when both are set.
            String name = TextUtils.isEmpty(remarkName) ? nickname : remarkName;
            // The conversion is done by PinyinUtil.change2Pinyin. If both names are empty, spell
            // stays null and the result is "#".
            spell = TextUtils.isEmpty(name) ? null : PinyinUtil.change2Pinyin(name);
        }
        if (!TextUtils.isEmpty(spell)) {
            char first = Character.toUpperCase(spell.charAt(0));
            // Only A to Z after upper-casing counts. For example, "zhang" gives "Z", while a
            // spelling starting with "3" gives "#".
            if (first >= 'A' && first <= 'Z') {
                return String.valueOf(first);
            }
        }
        return "#";
    }

    /**
     * Contacts are friends: type 0.
     */
    @Override
    public int getType() {
        // The same value for every instance, whatever its contactGroup.
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FriendsContact)) {
            return false;
        }
        String other = ((FriendsContact) obj).username;
        // Two contacts with the same username are equal even if every other field differs. Two
        // null usernames are also equal.
        return username == null ? other == null : username.equals(other);
    }

    @Override
    public int hashCode() {
        // Matches equals: the hash is the username's, or 0 for null.
        return username == null ? 0 : username.hashCode();
    }

    @Override
    public String toString() {
        return "FriendsContact [username=" + username + ", nickname=" + nickname + ", remarkName=" + remarkName
                + ", subscription=" + subscription + ", contactGroup=" + contactGroup + "]";
    }

    /** Contact lists sort by sortKey (category letter, "|" last), then by display text. */
    @Override
    public int compareTo(FriendsContact another) {
        // String.valueOf turns a null into the text "null". For example, sortKey "A" sorts before
        // null, because 'A' (65) is less than 'n' (110).
        int diff = String.valueOf(sortKey).compareTo(String.valueOf(another.sortKey));
        if (diff == 0) {
            // Username plays no part in ordering. Two unequal contacts with the same sortKey and
            // display therefore compare as 0.
            diff = String.valueOf(display).compareTo(String.valueOf(another.display));
        }
        return diff;
    }
}
