/*
 * Holds the data of a source message attached to another message: body, id, content type, sender,
 * nickname, local file path and download state. It also keeps delete, recall and play flags and
 * the device the message came from. The class is Serializable with a fixed serialVersionUID and is
 * also Cloneable. Every field is a String or an int, so the shallow copy from clone can be changed
 * through its setters without touching the original.
 */
package com.pingan.paimkit.module.chat.bean.message;

import java.io.Serializable;

/**
 * <pre>
 *     desc   : 附带msg
 * </pre>
 */
public class SourceMessage implements Serializable,Cloneable {
    /**
     * Changing this value makes instances serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = 5021374416130634094L;
    private String sourceMsgBody;
    private String sourceMsgId;
	private int mSourceMsgContentType;
	private String mSourceMsgFrom;
	private String mSourceMsgFileLocalPath;
	/**
	 * Starts at FileDownloadState.INITIAL, so a new instance reads as not yet loaded until its
	 * state is set.
	 */
	private String mSourceMsgFileLoadState = FileDownloadState.INITIAL;
	private String mNickName;
	private int deleteState; //附带msg删除状态
	private int recallState; //附带msg撤回状态
	private int isPlay; //附带msg是否播放过
	/**
	 * Starts as an empty string rather than null, so toString and callers see empty text until a
	 * device is set.
	 */
	private String fromDevice = ""; //从那个源来的信息

	public String getSourceMsgBody() {
		return sourceMsgBody;
	}

	public void setSourceMsgBody(String sourceMsgBody) {
		this.sourceMsgBody = sourceMsgBody;
	}

	public String getSourceMsgId() {
		return sourceMsgId;
	}

	public void setSourceMsgId(String sourceMsgId) {
		this.sourceMsgId = sourceMsgId;
	}

	public int getSourceMsgContentType() {
		return mSourceMsgContentType;
	}

	public void setSourceMsgContentType(int sourceMsgType) {
		this.mSourceMsgContentType = sourceMsgType;
	}

	public String getSourceMsgFrom() {
		return mSourceMsgFrom;
	}

	public void setSourceMsgFrom(String sourceMsgFrom) {
		this.mSourceMsgFrom = sourceMsgFrom;
	}

	public String getSourceMsgFileLocalPath() {
		return mSourceMsgFileLocalPath;
	}

	public void setSourceMsgFileLocalPath(String SourceMsgFileLocalPath) {
		this.mSourceMsgFileLocalPath = SourceMsgFileLocalPath;
	}

	public String getSourceMsgFileLoadState() {
		return mSourceMsgFileLoadState;
	}

	public void setSourceMsgFileLoadState(String mSourceMsgFileLoadState) {
		this.mSourceMsgFileLoadState = mSourceMsgFileLoadState;
	}

	public String getNickName() {
		return mNickName;
	}

	public void setNickName(String nickName) {
		this.mNickName = nickName;
	}

	public int getRecallState() {
		return recallState;
	}

	public void setRecallState(int reocallState) {
		this.recallState = reocallState;
	}

	public int getDeleteState() {
		return deleteState;
	}

	public void setDeleteState(int deleteState) {
		this.deleteState = deleteState;
	}

	public int getIsPlay() { return isPlay; }

	public void setIsPlay(int isPlay) { this.isPlay = isPlay; }

	public String getFromDevice() { return fromDevice; }

	public void setFromDevice(String fromDevice) { this.fromDevice = fromDevice; }

	@Override
	public String toString() {
		// Covers only body, id, type, sender and device; the file path, load state, nickname and
		// flags are omitted.
		return "[sourceMsgBody:" + sourceMsgBody + " sourceMsgId:" + sourceMsgId + " SourceMsgContentType:"
				+ mSourceMsgContentType + " SourceMsgFrom:" + mSourceMsgFrom + " MsgFromDevice:" + fromDevice + "]";
	}

	@Override
	public Object clone() {
		SourceMessage sourceMessage = null;
		try {
			// super.clone copies every field value, and the class implements Cloneable, so the
			// catch branch and its null return are not reached in practice.
			sourceMessage = (SourceMessage) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return sourceMessage;
	}

	/**
	 * 文件下载状态
	 */
	public static class FileDownloadState {
		/**
		 * These are the allowed values of mSourceMsgFileLoadState. They are plain strings, so
		 * compare them with equals and not ==.
		 */
		public static final String INITIAL = "no_load";
		public static final String LOADING = "loading";
		public static final String DONE = "done";
		public static final String FAIL = "fail";

	}
}
