/*
 * Carries a custom payload as raw text. encode returns msgContent unchanged and decode stores the
 * body as it is, so there is no JSON wrapping and no parent field, and the same text serves as the
 * display content.
 */
package com.pingan.paimkit.module.chat.bean.message;

/**
 * 自定义
 */

public class ChatMessageCustom extends BaseChatMessage {

    protected String msgContent;

    public ChatMessageCustom() {
        super(MsgContentType.CONTENT_TYPE_CUSTOM);
    }

    public ChatMessageCustom(String msgContent) {
        super(MsgContentType.CONTENT_TYPE_CUSTOM);
        this.msgContent = msgContent;
    }

    /**
     * @return the msgContent
     */
    public String getMsgContent() {
        return msgContent;
    }

    /**
     * @param msgContent the msgContent to set
     */
    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    @Override
    public String toString() {
        return "ChatMessageCustom{" +
                "msgContent='" + msgContent + '\'' +
                '}';
    }

    @Override
    public String encode() {
        // Returns null when no content was set.
        return msgContent;
    }

    @Override
    public void decode(String body) {
        msgContent = body;
    }

    @Override
    public String getShowContent() {
        return getMsgContent();
    }
}
