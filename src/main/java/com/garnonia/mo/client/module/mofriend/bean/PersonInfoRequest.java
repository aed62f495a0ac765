/*
 * Plain holder of a umId string and a borrowOrg string, and unlike the request beans here it
 * extends no base class.
 */
package com.garnonia.mo.client.module.mofriend.bean;

public class PersonInfoRequest {

	private String umId;
	private String borrowOrg;

	public String getUmId() {
		return umId;
	}

	public void setUmId(String umId) {
		this.umId = umId;
	}

	public String getBorrowOrg() {
		return borrowOrg;
	}

	public void setBorrowOrg(String borrowOrg) {
		this.borrowOrg = borrowOrg;
	}

}
