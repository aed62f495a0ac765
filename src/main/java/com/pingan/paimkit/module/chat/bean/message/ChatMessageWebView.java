package com.pingan.paimkit.module.chat.bean.message;

import com.pingan.paimkit.module.chat.dao.chatdao.ChatMessageTransform;

import java.util.List;

/**
 * A web page message (content type 10): the page's URL and the URLs of its floating items.
 */
public class ChatMessageWebView extends BaseChatMessage {

    private static final long serialVersionUID = 1L;

    private String url;

    private List<String> suspensionurls;

    public ChatMessageWebView() {
        super(MsgContentType.CONTENT_TYPE_WEBVIEW);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List<String> getSuspensionurls() {
        return suspensionurls;
    }

    public void setSuspensionurls(List<String> suspensionurls) {
        this.suspensionurls = suspensionurls;
    }

    /**
     * Stored as ChatMessageTransform's body JSON: the url and the suspension urls.
     */
    @Override
    public String encode() {
        return ChatMessageTransform.getBodyContent(this);
    }

    @Override
    public void decode(String body) {
        ChatMessageTransform.processBodyContent(this, body);
    }

    @Override
    public String getShowContent() {
        return url;
    }
}
