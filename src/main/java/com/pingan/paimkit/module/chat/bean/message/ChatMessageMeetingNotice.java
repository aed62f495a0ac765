/*
 * Meeting notice that adds meeting details to ChatMessageNotice as plain mutable fields, with no
 * logic beyond getters and setters. Every detail is kept as a String exactly as set, including
 * size and the end time, so callers must parse them. Only needNotify is a boolean, and it stays
 * false until set. The constructor adds nothing to the parent's setup.
 */
package com.pingan.paimkit.module.chat.bean.message;

/**
 * Notice of a meeting or video meeting (notify namespace paic:msg:meeting, paic:msg:remindMeeting,
 * paic:msg:videomeeting): the meeting's details as the server sent them, and whether the user is
 * to be notified.
 */
public class ChatMessageMeetingNotice extends ChatMessageNotice {

    private static final long serialVersionUID = 1L;

    /**
     * Starts false, so a notice is not flagged for notifying until setNeedNotify(true) is called.
     */
    private boolean needNotify;
    private String meetingStatus;
    private String createjid;
    private String leavejid;
    private String secretaryJID;
    private String moderatorJID;
    /**
     * Stored as text, not as a time value, so no format or time zone is applied here.
     */
    private String endMeetingtime;
    private String meetingname;
    private String meetingNumber;
    private String alert;
    /**
     * Kept as text with no numeric check, so an empty or non-numeric value is stored as given.
     */
    private String size;
    /**
     * A single string; this class sets no separator for the members it lists.
     */
    private String members;
    private String xiaoyuIp;
    private String token;
    private String enterpriseId;
    /**
     * A String rather than a boolean, so callers compare its text.
     */
    private String isself;

    public ChatMessageMeetingNotice() {
        // Calls only the parent's no-argument constructor; every field declared here starts null
        // or false.
        super();
    }

    public boolean isNeedNotify() {
        return needNotify;
    }

    public void setNeedNotify(boolean needNotify) {
        this.needNotify = needNotify;
    }

    public String getMeetingStatus() {
        return meetingStatus;
    }

    public void setMeetingStatus(String meetingStatus) {
        this.meetingStatus = meetingStatus;
    }

    public String getCreatejid() {
        return createjid;
    }

    public void setCreatejid(String createjid) {
        this.createjid = createjid;
    }

    public String getLeavejid() {
        return leavejid;
    }

    public void setLeavejid(String leavejid) {
        this.leavejid = leavejid;
    }

    public String getSecretaryJID() {
        return secretaryJID;
    }

    public void setSecretaryJID(String secretaryJID) {
        this.secretaryJID = secretaryJID;
    }

    public String getModeratorJID() {
        return moderatorJID;
    }

    public void setModeratorJID(String moderatorJID) {
        this.moderatorJID = moderatorJID;
    }

    public String getEndMeetingtime() {
        return endMeetingtime;
    }

    public void setEndMeetingtime(String endMeetingtime) {
        this.endMeetingtime = endMeetingtime;
    }

    public String getMeetingname() {
        return meetingname;
    }

    public void setMeetingname(String meetingname) {
        this.meetingname = meetingname;
    }

    public String getMeetingNumber() {
        return meetingNumber;
    }

    public void setMeetingNumber(String meetingNumber) {
        this.meetingNumber = meetingNumber;
    }

    public String getAlert() {
        return alert;
    }

    public void setAlert(String alert) {
        this.alert = alert;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getMembers() {
        return members;
    }

    public void setMembers(String members) {
        this.members = members;
    }

    public String getXiaoyuIp() {
        return xiaoyuIp;
    }

    public void setXiaoyuIp(String xiaoyuIp) {
        this.xiaoyuIp = xiaoyuIp;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getEnterpriseId() {
        return enterpriseId;
    }

    public void setEnterpriseId(String enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    public String getIsself() {
        return isself;
    }

    public void setIsself(String isself) {
        this.isself = isself;
    }
}
