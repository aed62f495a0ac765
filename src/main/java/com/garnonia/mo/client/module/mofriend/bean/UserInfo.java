/*
 * Plain holder for a user's department code, department description, nickname and contact ID, plus
 * an int operation tag. The four data fields keep their upper-case names in both the fields and
 * the accessors, and only operaType has named constants.
 */
package com.garnonia.mo.client.module.mofriend.bean;

public class UserInfo {
	private String DEPTCODE  ;//	否	String	部门编码
	private String DEPTDESCR ;//	否	String	部门描述
	private String LASTNAME ;//	否	String	用户昵称
	private String UMNUM  ;//	否	String	联系人UMID

	//发送网络请求时，保存一个临时标记
	public static final int TYPE_OPERA_FIND = 0x01;
	public static final int TYPE_OPERA_PHONE = 0x02;
	public static final int TYPE_OPERA_SMS = 0x03;
	public static final int TYPE_OPERA_EMAIL = 0x04;

	/**
	 * Defaults to 0, which is none of the TYPE_OPERA_ values 1 to 4, so an instance whose tag was
	 * never set matches no operation.
	 */
	private int operaType;

	public String getDEPTCODE() {
		return DEPTCODE;
	}

	public void setDEPTCODE(String DEPTCODE) {
		this.DEPTCODE = DEPTCODE;
	}

	public String getDEPTDESCR() {
		return DEPTDESCR;
	}

	public void setDEPTDESCR(String DEPTDESCR) {
		this.DEPTDESCR = DEPTDESCR;
	}

	public String getLASTNAME() {
		return LASTNAME;
	}

	public void setLASTNAME(String LASTNAME) {
		this.LASTNAME = LASTNAME;
	}

	public String getUMNUM() {
		return UMNUM;
	}

	public void setUMNUM(String UMNUM) {
		this.UMNUM = UMNUM;
	}

	public int getOperaType() {
		return operaType;
	}

	public void setOperaType(int operaType) {
		this.operaType = operaType;
	}

	@Override
	public String toString() {
		// Prints the four data fields only; operaType is left out.
		StringBuilder builder = new StringBuilder();
		builder.append("UserInfo [DEPTCODE=").append(DEPTCODE)
				.append(", DEPTDESCR=").append(DEPTDESCR).append(", LASTNAME=")
				.append(LASTNAME).append(", UMNUM=").append(UMNUM).append("]");
		return builder.toString();
	}
}
