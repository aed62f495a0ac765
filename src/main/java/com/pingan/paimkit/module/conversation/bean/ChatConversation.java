/*
 * Holds one conversation's list-row state: peer or group name, unread count, last message with its
 * text and time, draft, pin and notification settings. The DAO column classes fill it from cursors
 * and turn it back into ContentValues. Equality and hashing depend on mUsername alone, while
 * ordering depends only on stickTime and mLastMsgTime, so keep both rules in mind when
 * conversations go into sets, maps or sorted lists.
 */
package com.pingan.paimkit.module.conversation.bean;

import android.text.TextUtils;

import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;

public class ChatConversation implements Comparable<ChatConversation> {

    /**
     * mPrivateLetterJid starts as an empty string, so isAt returns false until a non-empty value
     * is set.
     */
    private String groupType,mUsername, mLastPacketId, mPrivateLetterJid = "", mConversationType;
    private boolean isPrivateLetter;
    private int mUnreadCount;// 未读消息数
    private String mNickname;// 会话昵称
    private String mUserHeadImg;// 会话头像
    private String mLastMessage;// 最后一条消息text
    private long mLastMsgTime;//会话最后一条 时间戳
    private String mDraftContent;  // 草稿内容
    /**
     * isStick and stickTime are set independently; compareTo reads only stickTime, and the column
     * readers derive isStick as stickTime > 0, so the two agree only when set together.
     */
    private boolean isStick; //是否置顶
    private long stickTime; // 置顶时间戳
    /**
     * Defaults to true, so a conversation read without a notification setting counts as notifying.
     */
    private boolean newMsgNotify = true; //消息提醒开关
    private String memberNickname = ""; //群会话群成员昵称
    private int meetingStatus ;
    /**
     * ConversationColumns serializes this object into the last_msg blob, and getBeanFromCursor
     * derives mLastMsgTime and mLastMessage from it.
     */
    private BaseChatMessage mCmessage;
    private String ownId;		//我的id
    private int removeFlag;		//用户是否在服务器删除了订阅号会话

    public String getmUsername() {
        return mUsername;
    }

    public void setmUsername(String username) {
        this.mUsername = username;
    }

    public String getmLastPacketId() {
        return mLastPacketId;
    }

    public void setmLastPacketId(String mLastPacketID) {
        this.mLastPacketId = mLastPacketID;
    }

    public String getmPrivateLetterJid() {
        return mPrivateLetterJid;
    }

    public void setmPrivateLetterJid(String mPrivateLetterJid) {
        this.mPrivateLetterJid = mPrivateLetterJid;
    }

    public String getmConversationType() {
        return mConversationType;
    }

    public void setmConversationType(String mConversationType) {
        this.mConversationType = mConversationType;
    }

    public int getmUnreadCount() {
        return mUnreadCount;
    }

    public void setmUnreadCount(int mUnreadCount) {
        this.mUnreadCount = mUnreadCount;
    }

    public String getmNickname() {
        return mNickname;
    }

    public void setmNickname(String mNickname) {
        this.mNickname = mNickname;
    }

    public String getmUserHeadImg() {
        return mUserHeadImg;
    }

    public void setmUserHeadImg(String mUserHeadImg) {
        this.mUserHeadImg = mUserHeadImg;
    }

    public boolean isPrivateLetter() {
        return isPrivateLetter;
    }

    public void setPrivateLetter(boolean isPrivateLetter) {
        this.isPrivateLetter = isPrivateLetter;
    }

    public String getmDraftContent() {
        return mDraftContent;
    }

    public void setmDraftContent(String mDraftContent) {
        this.mDraftContent = mDraftContent;
    }

    public String getmLastMessage() {
        return mLastMessage;
    }

    public void setmLastMessage(String mLastMessage) {
        this.mLastMessage = mLastMessage;
    }

    public boolean isStick() {
        return isStick;
    }

    public void setStick(boolean isStick) {
        this.isStick = isStick;
    }

    public long getmLastMsgTime() {
        return mLastMsgTime;
    }

    public void setmLastMsgTime(long mLastMsgTime) {
        this.mLastMsgTime = mLastMsgTime;
    }

    public long getStickTime() {
        return stickTime;
    }

    public void setStickTime(long stickTime) {
        this.stickTime = stickTime;
    }

    public BaseChatMessage getmCmessage() {
        return mCmessage;
    }

    public void setmCmessage(BaseChatMessage mCmessage) {
        this.mCmessage = mCmessage;
    }

    public boolean isNewMsgNotify() {
        return newMsgNotify;
    }

    public void setNewMsgNotify(boolean newMsgNotify) {
        this.newMsgNotify = newMsgNotify;
    }

    public String getMemberNickname() {
        return memberNickname;
    }

    public void setMemberNickname(String memberNickname) {
        this.memberNickname = memberNickname;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public String getGroupType() {
        return groupType;
    }

    public int getMeetingStatus() {
        return meetingStatus;
    }

    public void setMeetingStatus(int meetingStatus) {
        this.meetingStatus = meetingStatus;
    }

    public String getOwnId() {
        return ownId;
    }

    public void setOwnId(String ownId) {
        this.ownId = ownId;
    }

    public int getRemoveFlag() {
        return removeFlag;
    }

    public void setRemoveFlag(int removeFlag) {
        this.removeFlag = removeFlag;
    }
    
    // 两者都置顶时按置顶时间倒序；都未置顶时按最后消息时间倒序
    @Override
    public int compareTo(ChatConversation another) {
        // The starting value 1 survives only when this conversation has stickTime 0 and the other
        // is pinned, which puts this one after it; the -1 branch below handles the reverse.
        int result = 1;
        if (this.stickTime != 0 && another.stickTime != 0) {
            // Example: stickTime 200 against 100 gives Long.compare(100, 200) = -1, so the later
            // pin comes first; equal pin times give 0.
            result = Long.compare(another.stickTime, this.stickTime);
        } else if (this.stickTime != 0 && another.stickTime == 0) {
            result = -1;
        } else if ((this.stickTime != 0 || another.stickTime == 0) && this.stickTime == another.stickTime) {
            result = Long.compare(another.mLastMsgTime, this.mLastMsgTime);
        }
        return result;
    }

    @Override
    public int hashCode() {
        // A null name gives 31 * 1 + 0 = 31, the same as for any other null-named conversation,
        // matching equals.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mUsername == null) ? 0 : mUsername.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // The getClass comparison means a subclass instance never equals a plain ChatConversation,
        // even with the same mUsername.
        if (getClass() != obj.getClass()) {
            return false;
        }
        ChatConversation other = (ChatConversation) obj;
        // Two null names count as equal; no field other than mUsername takes part.
        if (mUsername == null) {
            if (other.mUsername != null) {
                return false;
            }
        } else if (!mUsername.equals(other.mUsername)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // meetingStatus, ownId and removeFlag are left out of this text.
        return "ChatConversation{" +
                "groupType='" + groupType + '\'' +
                ", mUsername='" + mUsername + '\'' +
                ", mLastPacketId='" + mLastPacketId + '\'' +
                ", mPrivateLetterJid='" + mPrivateLetterJid + '\'' +
                ", isPrivateLetter=" + isPrivateLetter +
                ", mConversationType='" + mConversationType + '\'' +
                ", mUnreadCount=" + mUnreadCount +
                ", mNickname='" + mNickname + '\'' +
                ", mUserHeadImg='" + mUserHeadImg + '\'' +
                ", mLastMessage='" + mLastMessage + '\'' +
                ", mLastMsgTime=" + mLastMsgTime +
                ", mDraftContent='" + mDraftContent + '\'' +
                ", isStick=" + isStick +
                ", stickTime=" + stickTime +
                ", newMsgNotify=" + newMsgNotify +
                ", memberNickname='" + memberNickname + '\'' +
                ", mCmessage=" + mCmessage +
                '}';
    }

    /**
     * Matches by substring, so an id that is part of a longer stored string also returns true, as
     * does any value containing "all". By String.contains, a null groupId throws
     * NullPointerException once the stored value is non-empty, and an empty groupId matches any
     * non-empty value.
     */
    public boolean isAt(String groupId) {
        if (!TextUtils.isEmpty(mPrivateLetterJid) &&
                (mPrivateLetterJid.contains(groupId) || mPrivateLetterJid.contains("all"))) {
            return true;
        }
        return false;
    }
}
