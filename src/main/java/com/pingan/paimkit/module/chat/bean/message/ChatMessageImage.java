package com.pingan.paimkit.module.chat.bean.message;

import com.bonree.agent.android.instrumentation.Instrumented;
import com.bonree.agent.android.instrumentation.JSONObjectInstrumentation;
import com.pingan.core.im.http.util.BitmapSize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片消息
 * 
 * 
 */
@Instrumented
public class ChatMessageImage extends ChatMessageNetData {

    private static final long serialVersionUID = 1L;

    private final String JSON_MURLPATH = "mUrlPath";
    private final String JSON_MLOCALPATH = "mLocalPath";
    private final String JSON_MORIGINAL = "mOriginal";
    private final String JSON_MORIGINALSIZE = "mOriginalSize";

    /**
     * bitmapSize and resId are not written by encode, so they are lost after an encode/decode
     * round trip.
     */
    private BitmapSize bitmapSize = null;
    private int resId;
    /**
     * 原图状态
     */
    public interface FileType {
        /**
         * 原图
         */
        String ORIGINAL = "1";
        /**
         * 非原图
         */
        String UNORIGINAL = "0";
    }

    /**
     * 是否要原图
     */
    private String original;

    /**
     * 原图大小
     */
    private long originalSize;

    /**
     * 真正要执行下载的路径
     */
    private String executePath;

    public ChatMessageImage() {
        super(MsgContentType.CONTENT_TYPE_IMAGE);
    }

    /**
     * @param mLocalPath 本地路径
     */
    public ChatMessageImage(String mLocalPath) {
        super(MsgContentType.CONTENT_TYPE_IMAGE);
        this.setmLocalPath(mLocalPath);// 图片地址
    }

    /**
     * Adds both paths, the original flag (FileType "1" or "0"), its size and executePath to the
     * base JSON. Returns null if that JSON cannot be parsed or extended.
     */
    @Override
    public String encode() {
        JSONObject jObject = null;
        try {
            jObject = new JSONObject(super.encode());
            jObject.put(JSON_MURLPATH, getmUrlPath());// 由服务器请请求回来的原图或是缩略图地址
            jObject.put(JSON_MLOCALPATH, getmLocalPath());// 图片地址
            jObject.put(JSON_MORIGINAL, getOriginal());// 是否原图
            jObject.put(JSON_MORIGINALSIZE, getOriginalSize());// 原图大小
            jObject.put("executePath", getExecutePath());// 真正的执行下载的图片路径
        } catch (JSONException e) {
            return null;
        }
        return JSONObjectInstrumentation.toString(jObject);
    }

    /**
     * Reads the base fields from the same body first. Missing keys give the empty string, or 0 for
     * the size. A parse error is only logged.
     */
    @Override
    public void decode(String body) {
        try {
            super.decode(body);
            JSONObject jObject = new JSONObject(body);
            setmUrlPath(jObject.optString(JSON_MURLPATH));// 接到后由服务器请请求回来的原图或是缩略图地址
            setmLocalPath(jObject.optString(JSON_MLOCALPATH));// 图片地址
            setOriginal(jObject.optString(JSON_MORIGINAL));// 是否原图
            setOriginalSize(jObject.optLong(JSON_MORIGINALSIZE));// 原图大小
            setExecutePath(jObject.optString("executePath"));// 真正的执行下载的图片路劲
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getShowContent() {
        return "[图片]";
    }

    /**
     * @return the bitmapSize
     */
    public BitmapSize getBitmapSize() {
        return bitmapSize;
    }

    /**
     * @param bitmapSize the bitmapSize to set
     */
    public void setBitmapSize(BitmapSize bitmapSize) {
        this.bitmapSize = bitmapSize;
    }

    /**
     * @return the resId
     */
    public int getResId() {
        return resId;
    }

    /**
     * @param resId the resId to set
     */
    public void setResId(int resId) {
        this.resId = resId;
    }

    public String getOriginal() {
        return original;
    }

    public void setOriginal(String original) {
        this.original = original;
    }

    public long getOriginalSize() {
        return originalSize;
    }

    public void setOriginalSize(long originalSize) {
        this.originalSize = originalSize;
    }

    public String getExecutePath() {
        return executePath;
    }

    public void setExecutePath(String executePath) {
        this.executePath = executePath;
    }

	/**
	 * Equal only to an object of exactly this class with the same msgPacketId. Two null ids count
	 * as equal.
	 */
	@Override
	public boolean equals(Object o) {
		// self check
		if (this == o)
			return true;
		// null check
		if (o == null)
			return false;
		// type check and cast
		if (getClass() != o.getClass())
			return false;
		// The getClass check above guarantees this cast succeeds.
		BaseChatMessage user = (BaseChatMessage) o;
		// field comparison
		return (msgPacketId != null ? msgPacketId.equals(user.msgPacketId) : user.msgPacketId == null);
	}

	/**
	 * Computes the hash of msgPacketId only, so it agrees with equals. A null id gives 0.
	 */
	@Override
	public int hashCode() {
		// start from zero; only msgPacketId takes part in equals
		int result = 0;
		// multiply by an arbitrary prime and add the specified value
		result = (31 * result) + (msgPacketId != null ? msgPacketId.hashCode() : 0);
		return result;
	}

}
