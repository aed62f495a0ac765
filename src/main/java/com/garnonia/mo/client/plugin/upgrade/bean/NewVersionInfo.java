/*
 * Serializable pair of a version string and its remark text, both printed by toString.
 */
package com.garnonia.mo.client.plugin.upgrade.bean;

import java.io.Serializable;

public class NewVersionInfo implements Serializable {

	/**
	 * A fixed serialVersionUID keeps stored copies readable while the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1820835207636094996L;
	public String version;
	public String remark;
	
	@Override
	public String toString() {
		return "NewVersionInfo{" +
				"version='" + version + '\'' +
				", remark='" + remark + '\'' +
				'}';
	}
}
