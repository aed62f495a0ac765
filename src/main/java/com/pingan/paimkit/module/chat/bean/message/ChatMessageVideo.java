/*
 * Describes a video chat message built on ChatMessageNetData, and reads its remote URL and local
 * path through the inherited accessors. encode writes the message type, both paths, the size, the
 * duration and the thumbnail path as JSON. decode reads the same keys back in the same set.
 * getShowContent gives a fixed label instead of any of these values.
 */
package com.pingan.paimkit.module.chat.bean.message;

import com.bonree.agent.android.instrumentation.Instrumented;
import com.bonree.agent.android.instrumentation.JSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class ChatMessageVideo extends ChatMessageNetData {
    private static final long serialVersionUID = 1L;
    private static final String JSON_URLPATH = "mUrlPath";
    private static final String JSON_MLOCALPATH = "mLocalPath";
    private static final String JSON_TOTALSIZE = "mTotalSize";
    private static final String JSON_TOTALTIME = "mTotalTime";
    private static final String JSON_MTHUMBNAILPATH = "mThumbnailPath";

    private int mTotalSize;

    private int mTotalTime;

    // 缩略图路径
    private String mThumbnailPath;

    public ChatMessageVideo() {
        super(MsgContentType.CONTENT_TYPE_VIDEO);
    }

    /**
     * Starts from a local file path only; the URL, size, time and thumbnail come later through
     * setters or decode.
     */
    public ChatMessageVideo(String filePath) {
        super(MsgContentType.CONTENT_TYPE_VIDEO);
        setmLocalPath(filePath);
    }

    @Override
    public String encode() {
        // The object is created outside the try, so only the put calls can lead to the null
        // return.
        JSONObject jsonChatMsg = new JSONObject();
        try {
            encodeChatMsgType(jsonChatMsg);
            jsonChatMsg.put(JSON_URLPATH, getmUrlPath());
            jsonChatMsg.put(JSON_MLOCALPATH, getmLocalPath());
            jsonChatMsg.put(JSON_TOTALSIZE, getmTotalSize());
            jsonChatMsg.put(JSON_TOTALTIME, getmTotalTime());
            jsonChatMsg.put(JSON_MTHUMBNAILPATH, getmThumbnailPath());
        } catch (JSONException e) {
            // A JSONException makes encode return null rather than partial JSON.
            return null;
        }
        return JSONObjectInstrumentation.toString(jsonChatMsg);
    }

    @Override
    public void decode(String encodeMsg) {
        try {
            JSONObject jsonObject = new JSONObject(encodeMsg);
            decodeChatMsgType(jsonObject);
            setmUrlPath(jsonObject.optString(JSON_URLPATH));
            setmLocalPath(jsonObject.optString(JSON_MLOCALPATH));
            // optInt turns a missing or non-numeric value into 0, so a payload without size or
            // time decodes both to 0.
            setmTotalSize(jsonObject.optInt(JSON_TOTALSIZE));
            setmTotalTime(jsonObject.optInt(JSON_TOTALTIME));
            setmThumbnailPath(jsonObject.optString(JSON_MTHUMBNAILPATH));
        } catch (JSONException e) {
            // If the text is not valid JSON, the exception is only printed and no field is
            // changed, because parsing comes first.
            e.printStackTrace();
        }
    }

    @Override
    public String getShowContent() {
        return "[视频]";
    }

    public int getmTotalTime() {
        return mTotalTime;
    }


    public void setmTotalTime(int mTotalTime) {
        this.mTotalTime = mTotalTime;
    }


    public int getmTotalSize() {
        return mTotalSize;
    }


    public void setmTotalSize(int mTotalSize) {
        this.mTotalSize = mTotalSize;
    }


    public String getmThumbnailPath() {
        return mThumbnailPath;
    }


    public void setmThumbnailPath(String mThumbnailPath) {
        this.mThumbnailPath = mThumbnailPath;
    }

    /**
     * Reports only size and time; the paths and the thumbnail path are left out.
     */
    @Override
    public String toString() {
        return "ChatMessageVideo{" +
                "mTotalSize=" + mTotalSize +
                ", mTotalTime=" + mTotalTime +
                '}';
    }
}
