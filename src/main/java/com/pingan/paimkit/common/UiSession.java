/*
 * Mutable data holder for one entry of a session list, with public fields for display text,
 * resources, unread counts and meeting state that other code fills in and reads directly.
 * compareTo defines the list order: entries with a nonzero lastToppedTime come before those with
 * zero, and newer activity comes first among equals.
 */
package com.pingan.paimkit.common;

public class UiSession implements Comparable<UiSession> {
    public static final int MEETING_CANCEL = -1;
    public static final int MEETING_BEFORE = 0;
    public static final int MEETING_ING = 1;
    public static final int MEETING_END = 2;
    public static final int MEETING_KICKED = 3;
    public static final int MSG_TYPE_NOTIFICATION = 1;
    public static final int MSG_TYPE_CHAT = 2;
    public String headUrl;//头像
    public int headResId;//头像
    public long id;
    public String jid;//对方jid
    public String unreadCount;//接收未读消息数
    public String ownId;
    public CharSequence content;//最近消息
    public String name;//昵称
    public String uiTime;
    public String umId;
    public int topTextResId;
    public int color;
    public int backgroundResId;
    public boolean topped;
    public boolean isDisturb = false;
    public long timestamp;
    public long lastToppedTime;

    public int sendState;//发送消息消息状态
    public int type;
    public int msgType;
    public long startTime;//日程开始时间

    public String mDraftContent;//草稿
    public String systemName;	//系统实例名
    public boolean showUnread;//是否显示未读消息
    public String lastMsg;//最后一条消息
    public boolean encrypted;
    public int states;//系统实例类型
    public String groupType;
    public String chatType;
    public boolean isSubscribePublic;//是否是订阅号
    public boolean isPrivateLetter;
    public boolean groupStatus;
    public int unReadTotalCount;
    public int meetingStatus;//会议状态
    public boolean isHtmlContent;//是否是html消息

    @Override
    public String toString() {
        return "UiSession{" +
                "headUrl='" + headUrl + '\'' +
                ", headResId=" + headResId +
                ", id=" + id +
                ", jid='" + jid + '\'' +
                ", unreadCount='" + unreadCount + '\'' +
                ", content=" + content +
                ", name='" + name + '\'' +
                ", uiTime='" + uiTime + '\'' +
                ", umId='" + umId + '\'' +
                ", topTextResId=" + topTextResId +
                ", backgroundResId=" + backgroundResId +
                ", topped=" + topped +
                ", timestamp=" + timestamp +
                ", type=" + type +
                ", showUnread=" + showUnread +
                ", lastToppedTime=" + lastToppedTime +
                ", encrypted=" + encrypted +
                ", systemName='" + systemName + '\'' +
                ", msgType=" + msgType +
                ", states=" + states +
                ", groupType='" + groupType + '\'' +
                ", isDisturb=" + isDisturb +
                ", chatType='" + chatType + '\'' +
                ", isPrivateLetter=" + isPrivateLetter +
                ", groupStatus=" + groupStatus +
                ", unReadTotalCount=" + unReadTotalCount +
                ", mDraftContent='" + mDraftContent + '\'' +
                ", meetingStatus=" + meetingStatus +
                ", color=" + color +
                ", isHtmlContent=" + isHtmlContent +
                ", lastMsg='" + lastMsg + '\'' +
                ", sendState="+sendState +
                ", ownId='" + ownId + '\'' +
                ", startTime=" + startTime +
                ", isSubscribePublic=" + isSubscribePublic +
                '}';
    }

    @Override
    public int compareTo(UiSession another) {
        if (lastToppedTime == 0 && another.lastToppedTime != 0) {
            return 1;
        } else if (lastToppedTime != 0 && another.lastToppedTime == 0) {
            return -1;
        } else if (lastToppedTime == another.lastToppedTime) {
            // Reads as diff > 0 ? 1 : (diff == 0 ? 0 : -1); for example, this.timestamp 100 and
            // another.timestamp 200 give diff 100 and result 1, so the newer other entry sorts
            // first.
            return another.timestamp - timestamp > 0 ? 1 : 0 == another.timestamp - timestamp ? 0 : -1;
        } else if (lastToppedTime != 0 && another.lastToppedTime != 0) {
            return isTopper(this, another) ? -1 : 1;
        }
        return -1;
    }

    /**
     * Takes the largest of the four time values, starting from 0 so negative values never win, and
     * reports whether it is session1's lastToppedTime or timestamp. Example: session1 topped 500
     * with timestamp 900 and session2 topped 800 with timestamp 700 give a maximum of 900, so
     * session1 sorts first despite its earlier top time.
     */
    private boolean isTopper(UiSession session1, UiSession session2) {
        long max = 0;
        long[] times = new long[4];
        times[0] = session1.lastToppedTime;
        times[1] = session1.timestamp;
        times[2] = session2.lastToppedTime;
        times[3] = session2.timestamp;
        for (long now : times) {
            if (now > max) {
                max = now;
            }
        }
        return max == session1.lastToppedTime || max == session1.timestamp;
    }

    public boolean isSubscription() {
        // Matches "subscription" exactly and case-sensitively; a null chatType gives false.
        return "subscription".equals(chatType);
    }
}
