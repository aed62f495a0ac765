/*
 * Wraps one NewVersionInfo as the value of a BaseResult; toString prints the nested value, or null
 * when it is unset.
 */
package com.garnonia.mo.client.plugin.upgrade.bean;

import com.garnonia.mo.client.commons.httpvolley.BaseResult;

public class NewVersionResult extends BaseResult {
	private NewVersionInfo value;

	public NewVersionInfo getValue() {
		return value;
	}

	public void setValue(NewVersionInfo value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return "NewVersionResult{" +
				"value=" + value +
				'}';
	}
}
