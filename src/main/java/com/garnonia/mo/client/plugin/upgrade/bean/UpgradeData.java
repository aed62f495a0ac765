/*
 * Serializable holder for one pending upgrade. UpgradeAppUtil compares its version with the
 * installed one, and treats an instance without a url as incomplete.
 */
package com.garnonia.mo.client.plugin.upgrade.bean;

import java.io.Serializable;

public class UpgradeData implements Serializable {

    private static final long serialVersionUID = -6422049354361661307L;

    public String url;
    public int upgradeState;
    public String version;
    public String remark;
    public String prompt;
    public String downFilePath;
    public boolean isMinVersionUpgrade;
}
