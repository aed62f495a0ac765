/*
 * Serializable record of the base version entry: ids, version strings, update URL, status and
 * property values, all kept as strings.
 */
package com.garnonia.mo.client.plugin.upgrade.bean;

import java.io.Serializable;

public class AppUpgradeBaseVersionBean implements Serializable {
    public String versionId;
    public String version;
    public String specialVersion;
    public String updateUrl;
    public String property;
    public String updateStatus;
    public String strategyId;
}
