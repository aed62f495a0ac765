/*
 * Holds one message inside a merged message: its content, content type, icon, name, time and
 * source. toJson writes these six fields under fixed keys, and fromJson reads them back from the
 * same keys. The class extends ChatMessageLocation, but its own JSON methods touch only these six
 * fields.
 */
package com.pingan.paimkit.module.chat.bean.message;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 合并单条消息
 */
public class MergeMessageUnit extends ChatMessageLocation implements Serializable{
    private String mContent;
    private String mMergeContentType;
    private String mIcon;
    private String mName;
    private String mTime;

    private String mSource;
    /**
     * These keys define the JSON layout of a single unit, so toJson and fromJson must stay in
     * agreement on them.
     */
    public final String JSON_CONTENT="content";

    public final String JSON_CONTENTTYPE="contentType";

    public final String JSON_ICON="icon";

    public final String JSON_NAME="name";

    public final String JSON_TIME="time";

    public final String JSON_URL="url";

    public final String JSON_SOURCE = "source"; //来源标识

    public String getmContent() {
        return mContent;
    }

    public void setmContent(String mContent) {
        this.mContent = mContent;
    }

    /**
     * The content-type accessors read and write mMergeContentType, not any content-type member of
     * the parent classes.
     */
    public String getmContentType() {
        return mMergeContentType;
    }

    public void setmContentType(String mMergeContentType) {
        this.mMergeContentType = mMergeContentType;
    }

    public String getmIcon() {
        return mIcon;
    }

    public void setmIcon(String mIcon) {
        this.mIcon = mIcon;
    }

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public String getmTime() {
        return mTime;
    }

    public void setmTime(String mTime) {
        this.mTime = mTime;
    }

    public String getmSource() {
        return mSource;
    }

    public void setmSource(String mSource) {
        this.mSource = mSource;
    }

    public JSONObject toJson(){
        JSONObject jsonObject = new JSONObject();
        try {
            // put drops the key when the value is null, so unset fields are absent from the
            // result.
            jsonObject.put(JSON_CONTENT,getmContent());
            jsonObject.put(JSON_CONTENTTYPE,getmContentType());
            jsonObject.put(JSON_ICON,getmIcon());
            jsonObject.put(JSON_NAME,getmName());
            jsonObject.put(JSON_TIME,getmTime());
            jsonObject.put(JSON_SOURCE,getmSource());
        } catch (JSONException e) {
            // put errors are only printed, and the partly filled object is still returned, so
            // toJson never returns null.
            e.printStackTrace();
        }

        return jsonObject;
    }

    public void fromJson(JSONObject jsonObject){
        // A null object leaves every field untouched. A present object overwrites all six fields,
        // and any absent key becomes an empty string through optString.
        if(null != jsonObject) {
            setmContent(jsonObject.optString(JSON_CONTENT));
            setmContentType(jsonObject.optString(JSON_CONTENTTYPE));
            setmIcon(jsonObject.optString(JSON_ICON));
            setmName(jsonObject.optString(JSON_NAME));
            setmTime(jsonObject.optString(JSON_TIME));
            setmSource(jsonObject.optString(JSON_SOURCE));
        }
    }


}
