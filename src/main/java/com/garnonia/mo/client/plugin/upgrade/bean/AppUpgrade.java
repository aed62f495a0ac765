/*
 * Holds the base and minimum version entries carried in the body of an upgrade response.
 */
package com.garnonia.mo.client.plugin.upgrade.bean;

import java.io.Serializable;

public class AppUpgrade implements Serializable {
    public AppUpgradeBaseVersionBean baseVersion;
    public AppUpgradeMinVersionBean minVersion;
}
