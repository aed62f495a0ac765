/*
 * Mutable result holding a refresh flag and an unread count, which start at false and 0 until the
 * setters are called.
 */
package com.pingan.paimkit.module.chat.bean;

/**
 * Outcome of deleting expired messages.
 */
public class DelOutOfMsgResult {

    private boolean needRefresh;
    private int updateUnreadCount;

    public boolean isNeedRefresh() {
        return needRefresh;
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    public int getUpdateUnreadCount() {
        return updateUnreadCount;
    }

    public void setUpdateUnreadCount(int updateUnreadCount) {
        this.updateUnreadCount = updateUnreadCount;
    }
}
