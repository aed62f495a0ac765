// Stand-in for the old WeChat open SDK (com.tencent.mm.sdk.openapi.WXAPIFactory). WeChat is a host
// app that is not rebuilt: the handle behaves as on a device with WeChat installed, registering
// takes, and each request the app sends is handed over (kept in received, in order) and accepted.
// No result intent comes back from WeChat to handle.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WXAPIFactory {
    /** The requests WeChat has been handed, oldest first. */
    public static final List<BaseReq> received = new CopyOnWriteArrayList<BaseReq>();

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                received.add(req);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                return false;
            }
        };
    }
}
