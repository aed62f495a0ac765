/*
 * Serializable record of the minimum version entry: its id, version string and update URL.
 */
package com.garnonia.mo.client.plugin.upgrade.bean;

import java.io.Serializable;

public class AppUpgradeMinVersionBean implements Serializable {
    public String versionId;
    public String version;
    public String updateUrl;
}
