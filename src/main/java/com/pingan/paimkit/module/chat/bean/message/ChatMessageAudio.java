/*
 * Models a voice chat message on top of the network-data message: a duration, a record type, a
 * record state and a playing flag. encode parses the parent's encoded JSON, adds the duration,
 * remote URL and local path under fixed keys, and returns the merged text. decode lets the parent
 * read the same body first, then reads those three keys back. Record type, record state and the
 * playing flag stay in memory only, because encode never writes them.
 */
package com.pingan.paimkit.module.chat.bean.message;

import com.bonree.agent.android.instrumentation.Instrumented;
import com.bonree.agent.android.instrumentation.JSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音消息
 * 
 * 
 */
@Instrumented
public class ChatMessageAudio extends ChatMessageNetData {

	private static final long serialVersionUID = 1L;

	/**
	 * encode and decode share these keys, so both sides must change together or stored messages
	 * stop round-tripping.
	 */
	private final static String JSON_MTOTALTIME = "mTotalTime";
	private final static String JSON_MURLPATH = "mUrlPath";
	private final static String JSON_MLOCALPATH = "mLocalPath";

	/**
	 * Values for recordType. The field defaults to 0, which equals TOUCH_AUDIO, until
	 * setRecordType is called.
	 */
	public interface RecordType {
		/**
		 * 长音频
		 */
		public final static int LONG_AUDIO = 1;
		/**
		 * 点触
		 */
		public final static int TOUCH_AUDIO = 0;
	}

	/**
	 * Runtime playback flag outside encode and decode, so a newly built message reads false here.
	 */
	private boolean isPlay = false;

	/**
	 * 语音时长
	 */
	private int mTotalTime;

	/**
	 * 语音录制类型
	 */
	private int recordType;
	
	/**
	 * 录制状态
	 */
	private int mRecordState = AudioRecordState.STATUS_NO;

	/**
	 * STATUS_FINISH is 1 and STATUS_RECORDING is 2, so the numbers do not follow the order of
	 * recording; compare against the named constants, not by size.
	 */
	public interface AudioRecordState {
		/** 未进行 */
		public static final int STATUS_NO = 0;
		/** 进行中 */
		public static final int STATUS_RECORDING = 2;
		/** 完成 */
		public static final int STATUS_FINISH = 1;
	}

	public ChatMessageAudio() {
		super(MsgContentType.CONTENT_TYPE_AUDIO);
	}

	/**
	 * Fills only the local file and duration; the remote URL is not set here.
	 */
	public ChatMessageAudio(String localPath, int totalTime) {
		super(MsgContentType.CONTENT_TYPE_AUDIO);
		this.setmLocalPath(localPath);
		this.setmTotalTime(totalTime);
	}

	/**
	 * @return the isPlay
	 */
	public boolean getIsPlay() {
		return isPlay;
	}

	/**
	 * @param isPlay
	 *            the isPlay to set
	 */
	public void setIsPlay(boolean isPlay) {
		this.isPlay = isPlay;
	}

	/**
	 * @return the mTotalTime
	 */
	public int getmTotalTime() {
		return mTotalTime;
	}

	/**
	 * @param mTotalTime
	 *            the mTotalTime to set
	 */
	public void setmTotalTime(int mTotalTime) {
		this.mTotalTime = mTotalTime;
	}

	public int getRecordType() {
		return recordType;
	}

	public void setRecordType(int recordType) {
		this.recordType = recordType;
	}

	@Override
	public String encode() {
		JSONObject jObject = null;
		try {
			// Starting from the parent's JSON keeps its fields and the audio fields in one flat
			// object; a JSONException on any step makes encode return null.
			jObject = new JSONObject(super.encode());
			jObject.put(JSON_MTOTALTIME, getmTotalTime());
			jObject.put(JSON_MURLPATH, getmUrlPath());
			jObject.put(JSON_MLOCALPATH, getmLocalPath());
		} catch (JSONException e) {
			return null;
		}
		return JSONObjectInstrumentation.toString(jObject);
	}

	@Override
	public void decode(String body) {
		try {
			// The parent decodes the same body first. A missing duration then reads as 0 and
			// missing paths as empty text through optInt and optString.
			super.decode(body);
			JSONObject jObject = new JSONObject(body);
			setmTotalTime(jObject.optInt(JSON_MTOTALTIME, 0));
			setmUrlPath(jObject.optString(JSON_MURLPATH));
			setmLocalPath(jObject.optString(JSON_MLOCALPATH));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getShowContent() {
		return "[语音]";
	}

	@Override
	public String toString() {
		// Reads the path and header fields straight from the parent classes; recordType,
		// mRecordState and isPlay are not part of this text.
		return "ChatMessageAudio [mTotalTime=" + mTotalTime + ", mUrlPath="
				+ mUrlPath + ", mLocalPath=" + mLocalPath + ", msgPacketId="
				+ msgPacketId + ", msgFrom=" + msgFrom + ", msgTo=" + msgTo
				+ ", msgState=" + msgState + ", isUpload=" + isUpload + "]";
	}

	/**
	 * @return the mRecordState
	 */
	public int getmRecordState() {
		return mRecordState;
	}

	/**
	 * @param mRecordState the mRecordState to set
	 */
	public void setmRecordState(int mRecordState) {
		this.mRecordState = mRecordState;
	}
}
