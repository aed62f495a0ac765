/*
 * Holds a millisecond count, an rn string and a umId, with accessors and a bracketed toString.
 */
package com.garnonia.mo.client.module.mochat.bean;

public class ImTokenValue {
	/**
	 * Primitive long, so it stays 0 until set.
	 */
	private long currentTimeMillis;
	private String rn;
	private String umId;

	public long getCurrentTimeMillis() {
		return currentTimeMillis;
	}

	public void setCurrentTimeMillis(long currentTimeMillis) {
		this.currentTimeMillis = currentTimeMillis;
	}

	public String getRn() {
		return rn;
	}

	public void setRn(String rn) {
		this.rn = rn;
	}

	public String getUmId() {
		return umId;
	}

	public void setUmId(String umId) {
		this.umId = umId;
	}

	@Override
	public String toString() {
		// 100 is only a starting capacity, and longer values make the builder grow. A new instance
		// prints as ImTokenValue [currentTimeMillis=0, rn=null, umId=null].
		StringBuilder sb = new StringBuilder(100);
		sb.append("ImTokenValue [currentTimeMillis=").append(currentTimeMillis)
				.append(", rn=").append(rn).append(", umId=").append(umId)
				.append("]");
		return sb.toString();
	}
}
