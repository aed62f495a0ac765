package com.pingan.paimkit.module.chat.bean.message;

/**
 * A public account announcement card (content type 29); the body is the card as the server sent it.
 */
public class PublicNoticeMessage extends BaseChatMessage {

    private static final long serialVersionUID = 1L;

    private String body;

    public PublicNoticeMessage() {
        super(MsgContentType.CONTENT_TYPE_PUBLIC_NOTICE);
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    @Override
    public String encode() {
        return body;
    }

    @Override
    public void decode(String body) {
        this.body = body;
    }

    @Override
    public String getShowContent() {
        return body;
    }
}
