/*
 * Application notice message, content type 50, whose title serves as its display text. Its fields
 * are written to and read from a flat JSON object keyed by the public NOTICE_* and APP_*
 * constants. Its encode and decode overrides fully replace the base versions, so origin, chat type
 * and send error code are not carried in this payload, while routing, state and identity still
 * come from BaseChatMessage.
 */
package com.pingan.paimkit.module.chat.bean.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用通知
 */
@SuppressWarnings("all")
public class ChatAppNotice extends BaseChatMessage {
    private static final long serialVersionUID = 1L;
    /**
     * Read codes 0 and 1; setReadStatus stores any int without checking it against them.
     */
    public interface ReadState {
        public static final int STATE_NO = 0; // 消息未读
        public static final int STATE_YES = 1; // 消息已读
    }
    /**
     * Validity codes held as ints, while mNoticeStatus is stored and encoded as a String.
     */
    public interface NoticeState {
        public static final int STATE_NO = 0; // 消息无效
        public static final int STATE_YES = 1; // 消息有效
    }

    /**
     * JSON keys shared by encode and decode; renaming one means payloads written with the old key
     * decode to "" or 0 for that field.
     */
    public static final String NOTICE_CONTENT = "noticeContent";

    public static final String NOTICE_TITLE = "noticeTitle";

    public static final String NOTICE_URL = "noticeUrl";

    public static final String NOTICE_TYPE = "noticeType";

    public static final String NOTICE_ID = "noticeId";

    public static final String NOTICE_STATUS = "noticeStatus";

    public static final String APP_NAME = "appName";

    public static final String APP_ID = "appId";

    public static final String NOTICE_TIME = "noticeTime";

    public static final String APP_READ_STATUS = "appReadStatus";

    private String mContent;
    private String mNoticeID;
    private String mTitle;
    private String mType;
    private String mUrl;
    private String mNoticeStatus;
    private String mAppName;
    private String mAppId;
    /**
     * Written and read as a long under NOTICE_TIME; decode gives 0 when the key is absent.
     */
    private long mNoticeTime;
    private int mReadStatus;

    /**
     * Fixes the content type to CONTENT_TYPE_APP_NOTICE (50).
     */
    public ChatAppNotice() {
        super(MsgContentType.CONTENT_TYPE_APP_NOTICE);
    }

    @Override
    public String encode() {
        // Does not call super.encode, so base fields such as chatMsgType are absent from the
        // result.
        JSONObject json = new JSONObject();
        try {
            json.put(NOTICE_CONTENT, getContent());
            json.put(NOTICE_TITLE, getTitle());
            json.put(NOTICE_URL, getUrl());
            json.put(NOTICE_TYPE, getType());
            json.put(NOTICE_ID, getNoticeID());
            json.put(NOTICE_STATUS, getNoticeStatus());
            json.put(APP_NAME, getAppName());
            json.put(APP_ID, getAppId());
            json.put(NOTICE_TIME, getNoticeTime());
            json.put(APP_READ_STATUS, getReadStatus());
        } catch (JSONException e) {
            // Any put failure returns null rather than a partial object.
            return null;
        }
        return json.toString();
    }

    @Override
    public void decode(String content) {
        JSONObject json;
        try {
            // Invalid JSON throws here before any setter runs, leaving every field unchanged;
            // absent keys become "" for the strings and 0 for the time and read status.
            json = new JSONObject(content);
            setContent(json.optString(NOTICE_CONTENT));
            setTitle(json.optString(NOTICE_TITLE));
            setType(json.optString(NOTICE_TYPE));
            setUrl(json.optString(NOTICE_URL));
            setNoticeID(json.optString(NOTICE_ID));
            setNoticeStatus(json.optString(NOTICE_STATUS));
            setAppName(json.optString(APP_NAME));
            setAppId(json.optString(APP_ID));
            setNoticeTime(json.optLong(NOTICE_TIME));
            setReadStatus(json.optInt(APP_READ_STATUS));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String mContent) {
        this.mContent = mContent;
    }

    public String getNoticeID() {
        return mNoticeID;
    }

    public void setNoticeID(String mNoticeID) {
        this.mNoticeID = mNoticeID;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getType() {
        return mType;
    }

    public void setType(String mType) {
        this.mType = mType;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public String getNoticeStatus() {
        return mNoticeStatus;
    }

    public void setNoticeStatus(String mNoticeStatus) {
        this.mNoticeStatus = mNoticeStatus;
    }


    public String getAppName() {
        return mAppName;
    }

    public void setAppName(String mAppName) {
        this.mAppName = mAppName;
    }

    public String getAppId() {
        return mAppId;
    }

    public void setAppId(String mAppId) {
        this.mAppId = mAppId;
    }

    public long getNoticeTime() {
        return mNoticeTime;
    }

    public void setNoticeTime(long mNoticeTime) {
        this.mNoticeTime = mNoticeTime;
    }

    public int getReadStatus() {
        return mReadStatus;
    }

    public void setReadStatus(int mReadStatus) {
        this.mReadStatus = mReadStatus;
    }

    @Override
    public String getShowContent() {
        // Display text is the title alone, so a decoded notice with no title shows "".
        return getTitle();
    }

    @Override
    public String toString() {
        // Lists only the string fields and prints mNoticeStatus under the label mReadState; app
        // name, app id, time and read status are left out.
        return "ChatAppNotice{" +
                "mContent='" + mContent + '\'' +
                ", mNoticeID='" + mNoticeID + '\'' +
                ", mTitle='" + mTitle + '\'' +
                ", mType='" + mType + '\'' +
                ", mUrl='" + mUrl + '\'' +
                ", mReadState='" + mNoticeStatus + '\'' +
                '}';
    }
}
