package com.garnonia.mo.client.module.mochat.view.messageitems;

/**
 * What a forward confirmation dialog shows: the title, the target's avatar, the text about the
 * forwarded content, and the target's chat type and name.
 */
public class ForwardMessage {

    /** ForwardManager's forward type, e.g. SHARE */
    private int type;
    /** the content is several messages */
    private boolean multi;
    private String title;
    private String imgUrl;
    private String content;
    /** placeholder image resource, 0 for the chat type's default */
    private int imgResId;
    private String chatType;
    private String userName;

    public ForwardMessage(int type, boolean multi, String title, String imgUrl, String content,
                          int imgResId, String chatType, String userName) {
        this.type = type;
        this.multi = multi;
        this.title = title;
        this.imgUrl = imgUrl;
        this.content = content;
        this.imgResId = imgResId;
        this.chatType = chatType;
        this.userName = userName;
    }

    public String getTitle() {
        return title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getContent() {
        return content;
    }

    public String getChatType() {
        return chatType;
    }

    public String getUserName() {
        return userName;
    }
}
