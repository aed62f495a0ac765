/*
 * Describes one organisation node with a leaf flag, a code, a name and a parent code. UP_ORG_CODE
 * refers to another node's ORG_CODE, so a list of these can be linked into a tree. Setter
 * parameters only lower-case the first letter of the field name.
 */
package com.garnonia.mo.client.module.mofriend.bean;

public class OrgInfo {

	private String LEAFED;// Y/N 子节点/父节点
	private String ORG_CODE;// 组织机构编码
	private String ORG_NAME;// 名称
	private String UP_ORG_CODE;// 上级组织机构编码
	
	public String getLEAFED() {
		return LEAFED;
	}

	public void setLEAFED(String lEAFED) {
		LEAFED = lEAFED;
	}

	public String getORG_CODE() {
		return ORG_CODE;
	}

	public void setORG_CODE(String oRG_CODE) {
		ORG_CODE = oRG_CODE;
	}

	public String getORG_NAME() {
		return ORG_NAME;
	}

	public void setORG_NAME(String oRG_NAME) {
		ORG_NAME = oRG_NAME;
	}

	public String getUP_ORG_CODE() {
		return UP_ORG_CODE;
	}

	public void setUP_ORG_CODE(String uP_ORG_CODE) {
		UP_ORG_CODE = uP_ORG_CODE;
	}

	/**
	 * Starts the builder at 50 characters, and it grows when the content is longer. The output has
	 * the form OrgInfo [LEAFED=Y, ORG_CODE=…, ORG_NAME=…, UP_ORG_CODE=…], with unset fields
	 * printed as null.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder(50);
		builder.append("OrgInfo [LEAFED=");
		builder.append(LEAFED);
		builder.append(", ORG_CODE=");
		builder.append(ORG_CODE);
		builder.append(", ORG_NAME=");
		builder.append(ORG_NAME);
		builder.append(", UP_ORG_CODE=");
		builder.append(UP_ORG_CODE);
		builder.append("]");
		return builder.toString();
	}

}
