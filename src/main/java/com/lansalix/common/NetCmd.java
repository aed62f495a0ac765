package com.lansalix.common;

import android.content.Context;

import com.lansalix.pingan.mdm.logic.manager.MDMManager;
import com.lansalix.pingan.mdm.util.AppUtils;
import com.lansalix.pingan.mdm.util.MDMUtils;
import com.lansalix.pingan.mdm.util.UtilLog;

import org.json.JSONObject;

/**
 * The MDM client's start-up reports: the device's base information (with its root state), and
 * the check whether the server wants the app's internal storage cleared. Both run off the caller's
 * thread.
 */
public class NetCmd {

    /** Posts the device information to the base-info address. */
    public void IsRoot(final String userId, final Context context) {
        final String body = String.format(Config.PHONE_BASEINFO, userId,
                PhoneTools.getClientVersion(context), PhoneTools.getClientName(context),
                PhoneTools.getIMEI(context), PhoneTools.getIMSI(context), PhoneTools.getCpuInfo(),
                PhoneTools.getModelName(), PhoneTools.getManufacturerName(), PhoneTools.getSoftSDK(),
                PhoneTools.getSoftSDKVersion(), PhoneTools.getModelName() + "_" + PhoneTools.getManufacturerName(),
                AppUtils.isRoot(), PhoneTools.getPhoneNumber(context), MDMManager.getUDID(context));
        post(Config.URLBASEINFO, body, null);
    }

    /**
     * Asks whether the internal storage is to be cleared. A reply {"Clear": true, "CmdId": id}
     * clears it and confirms with the command id.
     */
    public void IsClearData(final String userId, final Context context) {
        String body = String.format(Config.CLEAR_INTERNALSTORAGE, userId, MDMManager.getUDID(context));
        post(Config.URLINTERNALSTORAGE, body, new Http.HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject reply = new JSONObject(result);
                    if (reply.optBoolean("Clear")) {
                        MDMUtils.deleteInternalStorage(context);
                        post(Config.URLDATACLEARUPDATE,
                                String.format(Config.CLEAR_CALLBACK, reply.optString("CmdId")), null);
                    }
                } catch (Exception e) {
                    UtilLog.i("clear data reply not understood: " + result);
                }
            }

            @Override
            public void onFailure(String msg) {
                UtilLog.i("clear data check failed: " + msg);
            }
        });
    }

    private void post(String url, String body, Http.HttpCallBack callBack) {
        try {
            new Http(true).postJsonAsyn(url, body, callBack);
        } catch (Exception e) {
            UtilLog.i("post failed: " + e.getMessage());
        }
    }
}
