package com.pingan.paimkit.module.chat.bean.message;

/**
 * A public account menu event sent by the user (content type 8); the content is the event's
 * text as the account defined it.
 */
public class ChatMessageMenuEvent extends BaseChatMessage {

    private static final long serialVersionUID = 1L;

    private String msgContent;

    public ChatMessageMenuEvent() {
        super(MsgContentType.CONTENT_TYPE_MENU_EVENT);
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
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
        return msgContent;
    }
}
