/*
 * Response type extending BaseResult with a single UpgradeInfo value, which stays null until it is
 * set; toString prints that value.
 */
package com.garnonia.mo.client.plugin.upgrade.bean;

import com.garnonia.mo.client.commons.httpvolley.BaseResult;

public class BetaUpgradeResult extends BaseResult {
	private UpgradeInfo value;

	public UpgradeInfo getValue() {
		return value;
	}

	public void setValue(UpgradeInfo value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return "UpgradeInfoResult{" +
				"value=" + value +
				'}';
	}
}
