/*
 * Holds a merged chat-record message: a title plus a list of MergeMessageUnit entries, carried as
 * JSON. encode lets the base class write its type fields first, then adds "title" and the units as
 * a "messageList" array. decode reads them back in the same order. The unit list is built from
 * JSON only while it is still null, so a message decoded twice keeps its first list while its
 * title is overwritten.
 */
package com.pingan.paimkit.module.chat.bean.message;

import com.bonree.agent.android.instrumentation.Instrumented;
import com.bonree.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class ChatMessageMerge extends BaseChatMessage {
    private static final long serialVersionUID = 1L;
    private static final String JSON_TITLE = "title";
    private static final String JSON_MSGLIST = "messageList";

    private List<MergeMessageUnit> messageUnitList;
    private String title;

    public ChatMessageMerge() {
        super(MsgContentType.CONTENT_TYPE_MERGE);
        setmContentType(MsgContentType.CONTENT_TYPE_MERGE);
    }

    @Override
    public String toString() {
        return "ChatMessageMerge [msgContent=" + getMsgListJson() + "]";
    }

    @Override
    public String encode() {
        JSONObject json = new JSONObject();
        try {
            encodeChatMsgType(json);
            json.put(JSON_TITLE, getTitle());
            json.put(JSON_MSGLIST, getMsgListJson());
        } catch (JSONException e) {
            // A JSONException while building the payload gives the caller null instead of a
            // partial string.
            return null;
        }
        return json instanceof JSONObject ? JSONObjectInstrumentation.toString(json) : json.toString();
    }

    @Override
    public void decode(String data) {
        try {
            JSONObject json = new JSONObject(data);
            decodeChatMsgType(json);
            // The list is read before the title, and getJSONArray throws when "messageList" is
            // absent, so such input leaves the title unset as well.
            setMsgListJson(json.getJSONArray(JSON_MSGLIST));
            setTitle(json.optString(JSON_TITLE));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<MergeMessageUnit> getMessageUnitList() {
        return messageUnitList;
    }

    public void setMessageUnitList(List<MergeMessageUnit> messageUnitList) {
        this.messageUnitList = messageUnitList;
    }

    /**
     * 设置消息列表json数据（仅在列表尚未创建时填充）
     */
    private void setMsgListJson(JSONArray list) {
        // An existing list is kept as it is; for example, after setMessageUnitList(units), decode
        // does not replace units with the JSON entries.
        if (this.messageUnitList == null) {
            messageUnitList = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                MergeMessageUnit item = new MergeMessageUnit();
                // optJSONObject returns null for an element that is not an object, and that null
                // is what reaches fromJson.
                item.fromJson(list.optJSONObject(i));
                messageUnitList.add(i, item);
            }
        }
    }

    private JSONArray getMsgListJson() {
        JSONArray jsonArray = new JSONArray();
        // A null or empty list gives an empty array, so encode still writes "messageList" as [].
        if (null != messageUnitList && messageUnitList.size() >= 1) {
            for (MergeMessageUnit messageUnit : messageUnitList) {
                jsonArray.put(messageUnit.toJson());
            }
        }
        return jsonArray;
    }

    @Override
    public String getShowContent() {
        return "[聊天记录]";
    }

}
