/*
 * Serializable per-conversation settings shared by single and group chats: pin state, background,
 * nickname display, draft, input style and a last-message summary. Fields are plain values behind
 * accessors and default to null, false or 0, except the nickname flag.
 */
package com.pingan.paimkit.module.chat.bean;

import java.io.Serializable;

/**
 * @Description： 聊天设置类：单聊和群聊通用
 */
public class ChatSetting implements Serializable {

    private static final long serialVersionUID = 1L;

    //用户名
    private String username;

    //是否置顶
    private boolean stick;

    //背景图
    private String backgroundPath;

    //是否是店铺聊天是否显示用户昵称
    private String showNickname = "1";

    //草稿
    private String draft;

    //输入页面样式
    private int inputStyle;

    //最后一条消息
    private String mLastMessage;

    //最后一条消息时间
    private long mLastMsgTime;


    /**
     * @return 用户名
     */
    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * @return 是否置顶
     */
    public boolean isStick() {
        return stick;
    }

    public void setStick(boolean stick) {
        this.stick = stick;
    }

    /**
     * @return 背景图
     */
    public String getBackgroundPath() {
        return backgroundPath;
    }

    public void setBackgroundPath(String backgroundPath) {
        this.backgroundPath = backgroundPath;
    }

    /**
     * @return 是否是店铺聊天是否显示用户昵称
     */
    public boolean getShowNickname() {
        // The flag is stored as the string "1" or "0". Any other stored string reads as false, and
        // the "1" default makes a new setting read true.
        return "1".equals(this.showNickname);
    }

    public void setShowNickname(boolean showNickname) {
        // Only "1" or "0" is ever written here, so the getter sees one of its two expected values.
        this.showNickname = showNickname ? "1" : "0";
    }

    /**
     * @return 草稿
     */
    public String getDraft() {
        return draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public static long getSerialversionuid() {
        // Exposes the fixed serialization version of this class.
        return serialVersionUID;
    }

    /**
     * @return 输入页面样式
     */
    public int getInputStyle() {
        return inputStyle;
    }

    public void setInputStyle(int inputStyle) {
        this.inputStyle = inputStyle;
    }

    /**
     * @return 最后一条消息
     */
    public String getmLastMessage() {
        return mLastMessage;
    }

    public void setmLastMessage(String mLastMessage) {
        this.mLastMessage = mLastMessage;
    }

    /**
     * @return 最后一条消息时间
     */
    public long getmLastMsgTime() {
        return mLastMsgTime;
    }

    public void setmLastMsgTime(long mLastMsgTime) {
        this.mLastMsgTime = mLastMsgTime;
    }
}
