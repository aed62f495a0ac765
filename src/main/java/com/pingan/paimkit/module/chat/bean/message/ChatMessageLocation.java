/*
 * Represents a shared location: longitude, latitude, zoom and address text. encode writes the
 * message-type header from encodeChatMsgType and the four values into one flat JSON object. decode
 * reads the header back from that object and then the values. getShowContent ignores the data and
 * returns a fixed location label.
 */
package com.pingan.paimkit.module.chat.bean.message;

import com.bonree.agent.android.instrumentation.Instrumented;
import com.bonree.agent.android.instrumentation.JSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地理位置
 */
@Instrumented
public class ChatMessageLocation extends BaseChatMessage {

	private static final long serialVersionUID = 1L;
	private final static String JSON_MLONGITUDE = "mLongitude";
	private final static String JSON_MLATITUDE = "mLatitude";
	private final static String JSON_MZOOMSIZE = "mZoomSize";
	private final static String JSON_MADRESSINFO = "mAdressInfo";
	/**
	 * Protected, so subclasses can read the coordinates directly; zoom is held as a double even
	 * though the constructor takes a float.
	 */
	protected double mLongitude;
	protected double mLatitude;
	protected double mZoomSize;
	protected String mAdressInfo;

	public ChatMessageLocation() {
		super(MsgContentType.CONTENT_TYPE_LOCATION);
	}

	/**
	 * The float zoom widens to double without loss; for example 15.5f becomes 15.5.
	 */
	public ChatMessageLocation(double mLongitude, double mLatitude,
			float mZoomSize, String mAdressInfo) {
		super(MsgContentType.CONTENT_TYPE_LOCATION);
		this.mLongitude = mLongitude;
		this.mLatitude = mLatitude;
		this.mZoomSize = mZoomSize;
		this.mAdressInfo = mAdressInfo;
	}

	/**
	 * @return the mLongitude
	 */
	public double getmLongitude() {
		return mLongitude;
	}

	/**
	 * @param mLongitude
	 *            the mLongitude to set
	 */
	public void setmLongitude(double mLongitude) {
		this.mLongitude = mLongitude;
	}

	/**
	 * @return the mLatitude
	 */
	public double getmLatitude() {
		return mLatitude;
	}

	/**
	 * @param mLatitude
	 *            the mLatitude to set
	 */
	public void setmLatitude(double mLatitude) {
		this.mLatitude = mLatitude;
	}

	/**
	 * @return the mZoomSize
	 */
	public double getmZoomSize() {
		return mZoomSize;
	}

	/**
	 * @param mZoomSize
	 *            the mZoomSize to set
	 */
	public void setmZoomSize(double mZoomSize) {
		this.mZoomSize = mZoomSize;
	}

	/**
	 * @param mAdressInfo
	 *            the mAdressInfo to set
	 */
	public void setmAdressInfo(String mAdressInfo) {
		this.mAdressInfo = mAdressInfo;
	}

	/**
	 * @return the mAdressInfo
	 */
	public String getmAdressInfo() {
		return mAdressInfo;
	}

	@Override
	public String encode() {
		JSONObject jObject = new JSONObject();
		try {
			// 添加头部基本必要数据
			encodeChatMsgType(jObject);
			// 添加扩展数据
			jObject.put(JSON_MLONGITUDE, getmLongitude());
			// JSONObject.put throws for NaN or infinite doubles, and encode then returns null.
			jObject.put(JSON_MLATITUDE, getmLatitude());
			jObject.put(JSON_MZOOMSIZE, getmZoomSize());
			jObject.put(JSON_MADRESSINFO, getmAdressInfo());
		} catch (JSONException e) {
			return null;
		}
		return JSONObjectInstrumentation.toString(jObject);
	}

	@Override
	public void decode(String body) {
		JSONObject jObject;
		try {
			// 解析基本数据
			jObject = new JSONObject(body);
			// The header and the values come from the same flat object, matching the layout encode
			// produces.
			decodeChatMsgType(jObject);

			// 解析扩展数据
			setmLongitude(jObject.optDouble(JSON_MLONGITUDE));
			setmLatitude(jObject.optDouble(JSON_MLATITUDE));
			setmZoomSize(jObject.optDouble(JSON_MZOOMSIZE));
			// A missing address decodes as empty text through optString.
			setmAdressInfo(jObject.optString(JSON_MADRESSINFO));
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public String getShowContent() {
		return "[位置]";
	}

}
