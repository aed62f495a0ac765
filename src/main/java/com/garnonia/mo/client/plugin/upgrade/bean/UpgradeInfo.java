/*
 * Plain record of an upgrade state, prompt text, upgrade URL and clearDB value, all strings;
 * toString quotes each one and shows unset ones as null.
 */
package com.garnonia.mo.client.plugin.upgrade.bean;

public class UpgradeInfo {
	public String upgradeState;

	public String prompt;

	public String upgradeURL;

	public String clearDB;

	@Override
	public String toString() {
		return "UpgradeInfo{" +
				"upgradeState='" + upgradeState + '\'' +
				", prompt='" + prompt + '\'' +
				", upgradeURL='" + upgradeURL + '\'' +
				", clearDB='" + clearDB + '\'' +
				'}';
	}
}
