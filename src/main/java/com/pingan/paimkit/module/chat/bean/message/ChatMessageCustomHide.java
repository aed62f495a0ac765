/*
 * Custom hidden message whose wire body is its content string, unchanged. encode returns
 * msgContent and decode stores the body back into it, so a round trip keeps the text as it was.
 * Both constructors fix the content type to CONTENT_TYPE_CUSTOM_HIDE. chatType and userName are
 * plain fields that encode and decode do not touch.
 */
package com.pingan.paimkit.module.chat.bean.message;

/**
 * A custom message that the chat never shows (content type 24): the app's own data sent through
 * IM, handed to PMChatCustomHideMsgManager's listener.
 */
public class ChatMessageCustomHide extends BaseChatMessage {

    private static final long serialVersionUID = 1L;

    private String msgContent;

    private String chatType;

    private String userName;

    public ChatMessageCustomHide() {
        super(MsgContentType.CONTENT_TYPE_CUSTOM_HIDE);
    }

    public ChatMessageCustomHide(String msgContent) {
        super(MsgContentType.CONTENT_TYPE_CUSTOM_HIDE);
        this.msgContent = msgContent;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public String getChatType() {
        return chatType;
    }

    public void setChatType(String chatType) {
        this.chatType = chatType;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public String encode() {
        return msgContent;
    }

    @Override
    public void decode(String body) {
        msgContent = body;
    }

    @Override
    public String getShowContent() {
        // The show text is the raw content too, so null content gives a null show text.
        return msgContent;
    }
}
