/*
 * Callback that receives the UpgradeData describing an upgrade.
 */
package com.garnonia.mo.client.plugin.upgrade.listener;

import com.garnonia.mo.client.plugin.upgrade.bean.UpgradeData;

public interface OnUpgradeListener {

    public void onUpgradeNewVersion(UpgradeData data);

}
