/*
 * Plain mutable record of nine public fields, keyed by device type and version, with an enabled
 * flag, an upgrade state, URL and prompt text. toString prints every field, putting quotes around
 * the string ones, and unset strings appear as null.
 */
package com.garnonia.mo.client.plugin.upgrade.bean;

public class GatedLaunchInfo {
	public String deviceType;

	public String deviceVersion;

	public boolean enabled;

	public String id;

	public String prompt;

	public String updatedBy;

	public String upgradeState;

	public String upgradeURL;

	public String versionNote;

	@Override
	public String toString() {
		return "GatedLaunchInfo{" +
				"deviceType='" + deviceType + '\'' +
				", deviceVersion='" + deviceVersion + '\'' +
				", enabled=" + enabled +
				", id='" + id + '\'' +
				", prompt='" + prompt + '\'' +
				", updatedBy='" + updatedBy + '\'' +
				", upgradeState='" + upgradeState + '\'' +
				", upgradeURL='" + upgradeURL + '\'' +
				", versionNote='" + versionNote + '\'' +
				'}';
	}
}
