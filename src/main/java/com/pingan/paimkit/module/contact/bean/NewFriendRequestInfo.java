/*
 * Serializable bean for one friend request as NewFriendColumns reads and writes it: the
 * applicant's user name, the request message, a read status, a roster status and a time in
 * milliseconds.
 */
package com.pingan.paimkit.module.contact.bean;

import java.io.Serializable;

/**
 * A friend request: who asks, the message, whether it was read and the roster state.
 */
public class NewFriendRequestInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String username;
    private String message;
    /**
     * NewFriendDao counts 0 as unread, and its clearUnread sets it to 1.
     */
    private int readStatus;
    /**
     * Boxed, so it can be null. ContentValues stores a null Integer as SQL NULL.
     */
    private Integer rosterStatus;
    /**
     * Zero or less makes NewFriendColumns.getContentValues stamp the current time when the row is
     * written.
     */
    private long time;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }

    public Integer getRosterStatus() {
        return rosterStatus;
    }

    public void setRosterStatus(Integer rosterStatus) {
        this.rosterStatus = rosterStatus;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
