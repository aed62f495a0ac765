/*
 * Response type whose body holds the AppUpgrade that UpgradeHttpManager parses from JSON with
 * Gson.
 */
package com.garnonia.mo.client.plugin.upgrade.bean;

import com.pingan.mo.volley.volley.base.BaseResult;

public class UpgradeInfoResult extends BaseResult {

    public AppUpgrade body;

}
