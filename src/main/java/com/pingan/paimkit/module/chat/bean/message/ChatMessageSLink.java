/*
 * Public-account article message whose title, description, album, URL and "more" value live in one
 * PublicAccountLink object. The five-argument constructor fills that object at once. The
 * no-argument constructor leaves it null until a setter or decode creates it. encode copies the
 * five fields to JSON under the link* keys, and decode builds a new PublicAccountLink from them,
 * so decoding discards any link that was set before. getShowContent uses the title as the preview
 * text.
 */
package com.pingan.paimkit.module.chat.bean.message;

import com.bonree.agent.android.instrumentation.Instrumented;
import com.bonree.agent.android.instrumentation.JSONObjectInstrumentation;
import com.pingan.paimkit.module.chat.bean.message.model.PublicAccountLink;

import org.json.JSONObject;

/**
 * 公众号图文消息
 *
 */
@Instrumented
public class ChatMessageSLink extends BaseChatMessage {
    private static final long serialVersionUID = 1L;

    /**
     * Null after the no-argument constructor; each setter below creates it on first use, so the
     * setters may be called in any order.
     */
    private PublicAccountLink publicAccountLink;

    private static final String JSON_LINKTITLE = "linkTitle";
    private static final String JSON_LINKDESC = "linkDesc";
    private static final String JSON_LINKALBUM = "linkAlbum";
    private static final String JSON_LINKURL = "linkUrl";
    private static final String JSON_LINKMORE = "linkMore";

    public ChatMessageSLink() {
        super(MsgContentType.CONTENT_TYPE_SLINK);
    }

    public ChatMessageSLink(String title, String desc, String album, String linkUrl, String more) {
        super(MsgContentType.CONTENT_TYPE_SLINK);
        publicAccountLink = new PublicAccountLink();
        publicAccountLink.setTitle(title);
        publicAccountLink.setDesc(desc);
        publicAccountLink.setAlbum(album);
        publicAccountLink.setUrl(linkUrl);
        publicAccountLink.setMore(more);
    }

    public PublicAccountLink getPublicAccountLink() {
        return publicAccountLink;
    }

    public void setTitle(String title) {
        if (null == publicAccountLink) {
            publicAccountLink = new PublicAccountLink();
        }
        publicAccountLink.setTitle(title);
    }

    public void setDesc(String desc) {
        if (null == publicAccountLink) {
            publicAccountLink = new PublicAccountLink();
        }
        publicAccountLink.setDesc(desc);
    }

    public void setAlbum(String album) {
        if (null == publicAccountLink) {
            publicAccountLink = new PublicAccountLink();
        }
        publicAccountLink.setAlbum(album);
    }

    public void setUrl(String url) {
        if (null == publicAccountLink) {
            publicAccountLink = new PublicAccountLink();
        }
        publicAccountLink.setUrl(url);
    }

    public void setMore(String more) {
        if (null == publicAccountLink) {
            publicAccountLink = new PublicAccountLink();
        }
        publicAccountLink.setMore(more);
    }


    @Override
    public String encode() {
        JSONObject json = new JSONObject();
        try {
            json.put(JSON_LINKTITLE, publicAccountLink.getTitle());
            json.put(JSON_LINKDESC, publicAccountLink.getDesc());
            json.put(JSON_LINKURL, publicAccountLink.getUrl());
            json.put(JSON_LINKALBUM, publicAccountLink.getAlbum());
            json.put(JSON_LINKMORE, publicAccountLink.getMore());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (json instanceof JSONObject) ? JSONObjectInstrumentation.toString(json) : json.toString();
    }

    @Override
    public void decode(String data) {
        JSONObject json;
        try {
            // If data is not valid JSON, the exception comes before the new link is made, so the
            // previous link is kept.
            json = new JSONObject(data);
            publicAccountLink = new PublicAccountLink();
            publicAccountLink.setTitle(json.optString(JSON_LINKTITLE));
            publicAccountLink.setDesc(json.optString(JSON_LINKDESC));
            publicAccountLink.setAlbum(json.optString(JSON_LINKALBUM));
            publicAccountLink.setUrl(json.optString(JSON_LINKURL));
            publicAccountLink.setMore(json.optString(JSON_LINKMORE));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getShowContent() {
        // A decoded link with no title gives an empty string, not "[链接]"; the placeholder appears
        // only while the link is null.
        return null != publicAccountLink ? publicAccountLink.getTitle() : "[链接]";
    }

}
