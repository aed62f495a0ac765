/*
 * Describes one image in the picture viewer: a path with its type, whether a url is already
 * complete, and, for a picture from a chat, the image message and chat type. The path and its type
 * are set together by setImagePath, so one cannot be changed without the other. Until it is
 * called, imagePath is null and imagePathType is 0, which is neither 1 nor 2.
 */
package com.garnonia.mo.client.plugin.picture.entity;

import com.pingan.paimkit.module.chat.bean.message.ChatMessageImage;

import java.io.Serializable;

/**
 * 图片浏览的一张图片：路径及其类型（1 网络地址，2 本地文件），以及来自聊天时的图片消息和会话类型
 */
public class PictureData implements Serializable {
    private static final long serialVersionUID = 1L;

    private String imagePath;
    /**
     * 1: imagePath is a url (an IM file path unless isCompleteUrl); 2: a local file.
     */
    private int imagePathType;
    private boolean completeUrl;
    /**
     * Null unless the picture was opened from a chat message; mChatType goes with it.
     */
    private ChatMessageImage chatImage;
    private String mChatType;

    public String getImagePath() {
        return imagePath;
    }

    public int getImagePathType() {
        return imagePathType;
    }

    public void setImagePath(String imagePath, int imagePathType) {
        this.imagePath = imagePath;
        this.imagePathType = imagePathType;
    }

    public boolean isCompleteUrl() {
        return completeUrl;
    }

    public void setCompleteUrl(boolean completeUrl) {
        this.completeUrl = completeUrl;
    }

    public ChatMessageImage getChatImage() {
        return chatImage;
    }

    public void setChatImage(ChatMessageImage chatImage) {
        this.chatImage = chatImage;
    }

    public String getmChatType() {
        return mChatType;
    }

    public void setmChatType(String mChatType) {
        this.mChatType = mChatType;
    }
}
