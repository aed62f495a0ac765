/*
 * Holds a chat message of type CONTENT_TYPE_UNKNOW and keeps its raw text in msgContent. encode
 * wraps that text under the single JSON key msgContent, and decode reads it back. getShowContent
 * shows the raw text unchanged.
 */
package com.pingan.paimkit.module.chat.bean.message;

import com.bonree.agent.android.instrumentation.Instrumented;
import com.bonree.agent.android.instrumentation.JSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class ChatMessageUnknow extends BaseChatMessage{

    private static final long serialVersionUID = 1L;
    
    private static final String JSON_MSGCONTENT = "msgContent"  ;

    private String mCommand;
    private String mExtContent;

    public ChatMessageUnknow() {
        super(MsgContentType.CONTENT_TYPE_UNKNOW);
    }

    public ChatMessageUnknow(String msgContent) {
        super(MsgContentType.CONTENT_TYPE_UNKNOW);
        this.msgContent = msgContent;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    protected String msgContent;

    @Override
    public String toString() {
        return "ChatMessageUnknow [msgContent=" + msgContent + "]";
    }

    @Override
    public String encode() {
        JSONObject jsonChatMsg = new JSONObject();
        try {
            // If put throws JSONException, encode returns null instead of a partial string, so
            // callers must handle a null encoding.
            jsonChatMsg.put(JSON_MSGCONTENT, getMsgContent());
        } catch (JSONException e) {
            return null;
        }
        return JSONObjectInstrumentation.toString(jsonChatMsg);
    }
    @Override
    public void decode(String encodeMsg) {
        try {
            JSONObject jsonObject = new JSONObject(encodeMsg);
            // optString yields an empty string when the key is missing, so a payload without
            // msgContent clears earlier content. Malformed JSON is only printed and leaves the
            // field unchanged.
            setMsgContent( jsonObject.optString(JSON_MSGCONTENT));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getShowContent() {
        return getMsgContent();
    }
}
