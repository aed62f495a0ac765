/*
 * Holds the outcome of a connection attempt (an int type, an int code and a message) together with
 * wall-clock begin and end stamps for three phases: socket creation, session login and
 * access-token login. Each phase has two no-argument setters that stamp
 * System.currentTimeMillis(), and a duration getter that subtracts begin from end and clamps
 * negative results to zero. Instances cross process boundaries as a Parcelable, where
 * readFromParcel must read fields in exactly the order writeToParcel writes them, and they are
 * also Serializable.
 */
package com.pingan.core.im.packets.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class IMConnectState implements Parcelable, Serializable {
	private static final long serialVersionUID = 6530202714373074534L;

	/**
	 * Required by the Parcelable contract; each instance is rebuilt through the Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<IMConnectState> CREATOR = new Parcelable.Creator<IMConnectState>() {
		public IMConnectState createFromParcel(Parcel in) {
			return new IMConnectState(in);
		}

		public IMConnectState[] newArray(int size) {
			return new IMConnectState[size];
		}
	};

	private int type;
	private int code;

	private String msg;

	// socket创建开始结束时间戳
	private long createSocketTimeStampBegin;
	private long createSocketTimeStampEnd;

	// 获取会话
	private long loginSessionBegin;

	private long loginSessionEnd;

	// 获取accesstoken
	private long loginAccesstokenBegin;
	private long loginAccesstokenEnd;

	public IMConnectState() {

	}
	
	/**
	 * Restores every field through readFromParcel, so the parcel must have been filled by
	 * writeToParcel.
	 */
	public IMConnectState(Parcel in) {
		readFromParcel(in);
	}
	

	/**
	 * @param type
	 *            网络错误还是登录错误
	 */
	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	/**
	 * @param code
	 *            错误码
	 */
	public void setCode(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	/**
	 * Call before setCreateSocketTimeStampEnd so that getCreateSocketTime measures the elapsed
	 * time.
	 */
	public void setCreateSocketTimeStampBegin() {
		this.createSocketTimeStampBegin = System.currentTimeMillis();
	}

	public long getCreateSocketTimeStampBegin() {
		return createSocketTimeStampBegin;
	}

	public void setCreateSocketTimeStampEnd() {
		this.createSocketTimeStampEnd = System.currentTimeMillis();
	}

	public long getCreateSocketTimeStampEnd() {
		return createSocketTimeStampEnd;
	}

	/**
	 * Begin 1000 and end 1250 give 250. If only begin was stamped, end is still 0, the difference
	 * is negative and 0 is returned. If only end was stamped, the raw end timestamp comes back,
	 * because begin stays 0.
	 */
	public long getCreateSocketTime() {
		long time = createSocketTimeStampEnd - createSocketTimeStampBegin;
		return time >= 0 ? time : 0;
	}

	public void setLoginSessionBegin() {
		this.loginSessionBegin = System.currentTimeMillis();
	}

	public long getLoginSessionBegin() {
		return loginSessionBegin;
	}

	public void setLoginSessionEnd() {
		this.loginSessionEnd = System.currentTimeMillis();
	}

	public long getLoginSessionEnd() {
		return loginSessionEnd;
	}

	/**
	 * Uses the same clamped end-minus-begin rule as getCreateSocketTime, applied to the session
	 * phase.
	 */
	public long getLoginSessionTime() {
		long time = loginSessionEnd - loginSessionBegin;
		return time >= 0 ? time : 0;
	}

	public void setLoginAccesstokenBegin() {
		this.loginAccesstokenBegin = System.currentTimeMillis();
	}

	public long getLoginAccesstokenBegin() {
		return loginAccesstokenBegin;
	}

	public void setLoginAccesstokenEnd() {
		this.loginAccesstokenEnd = System.currentTimeMillis();
	}

	public long getLoginAccesstokenEnd() {
		return loginAccesstokenEnd;
	}

	/**
	 * Uses the same clamped end-minus-begin rule, applied to the access-token phase.
	 */
	public long getLoginAccesstokenTime() {
		long time = loginAccesstokenEnd - loginAccesstokenBegin;
		return time >= 0 ? time : 0;
	}

	@Override
	public String toString() {
		// msg is not included in this string.
		return "IMConnectState [type=" + type + ", code=" + code + ", createSocketTimeStampBegin=" + createSocketTimeStampBegin + ", createSocketTimeStampEnd=" + createSocketTimeStampEnd + ", loginSessionBegin=" + loginSessionBegin + ", loginSessionEnd=" + loginSessionEnd + ", loginAccesstokenBegin=" + loginAccesstokenBegin + ", loginAccesstokenEnd=" + loginAccesstokenEnd + "]";
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	/**
	 * Reads two ints, then six longs in phase order, then msg; reordering any read here or in
	 * writeToParcel silently shifts values into the wrong fields.
	 */
	public void readFromParcel(Parcel in) {
		this.type = in.readInt();
		this.code = in.readInt();
		this.createSocketTimeStampBegin = in.readLong();
		this.createSocketTimeStampEnd = in.readLong();
		this.loginSessionBegin = in.readLong();
		this.loginSessionEnd = in.readLong();
		this.loginAccesstokenBegin = in.readLong();
		this.loginAccesstokenEnd = in.readLong();
		this.msg = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeInt(code);
		dest.writeLong(createSocketTimeStampBegin);
		dest.writeLong(createSocketTimeStampEnd);
		dest.writeLong(loginSessionBegin);
		dest.writeLong(loginSessionEnd);
		dest.writeLong(loginAccesstokenBegin);
		dest.writeLong(loginAccesstokenEnd);
		dest.writeString(msg);
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}
	
}
