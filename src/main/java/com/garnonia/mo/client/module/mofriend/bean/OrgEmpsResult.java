package com.garnonia.mo.client.module.mofriend.bean;

import com.garnonia.mo.client.commons.httpvolley.BaseResult;

import java.util.List;

public class OrgEmpsResult extends BaseResult {
	private List<OrgEmps> value;

	public List<OrgEmps> getValue() {
		return value;
	}

	public void setValue(List<OrgEmps> value) {
		this.value = value;
	}

	
}
