/*
 * Serializable department node with an id, a name, a root flag and an omitted flag. Equality and
 * hashing use deptId alone, so a set or map keyed by these beans treats nodes with the same
 * department as one entry.
 */
package com.garnonia.mo.client.module.mofriend.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class HeadLevelBean implements Serializable {
	private String deptId;// 部门id
	private String deptName;// 部门name

	private boolean isRoot;// 是否是根节点
	
	private boolean isOmitted;//是否被省略掉
	
	public String getDeptId() {
		return deptId;
	}

	public void setDeptId(String deptId) {
		this.deptId = deptId;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public boolean isRoot() {
		return isRoot;
	}

	public void setRoot(boolean isRoot) {
		this.isRoot = isRoot;
	}
	
	public boolean isOmitted() {
		return isOmitted;
	}

	public void setOmitted(boolean isOmitted) {
		this.isOmitted = isOmitted;
	}

	/**
	 * Only deptId is compared, and null and "" count as the same empty id. Two beans with id "12"
	 * are equal whatever their names or flags. Because getClass is compared, a subclass instance
	 * never equals a base instance.
	 */
	@Override
	public boolean equals(Object o) {
		if(this == o)
			return true;
		if(o == null)
			return false;
		if(getClass() != o.getClass())
			return false;
		HeadLevelBean other = (HeadLevelBean) o;
		if(TextUtils.isEmpty(deptId)){
			if(!TextUtils.isEmpty(other.deptId)){
				return false;
			}
		}else if(!deptId.equals(other.deptId)){
			return false;
		}
		return true;
	}

	/**
	 * Every null or empty deptId hashes to 0, matching equals, which treats those two cases alike.
	 * Any other id uses the string's hash, so equal beans always hash equal.
	 */
	@Override
	public int hashCode() {
		return TextUtils.isEmpty(deptId) ? 0 : deptId.hashCode();
	}
	
	
}
