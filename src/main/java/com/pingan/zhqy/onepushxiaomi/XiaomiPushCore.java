package com.pingan.zhqy.onepushxiaomi;

import android.app.Application;
import android.util.Log;

/**
 * The Xiaomi push channel. The MiPush SDK is not part of this build, so no registration is
 * started: the listener is kept and gets the registration id when {@link #onRegistered} is told
 * of one.
 */
public class XiaomiPushCore {

    private static final String TAG = "XiaomiPushCore";

    private static GetXiaoMiTokenListener<String> sListener;

    public static void initMiuiPush(Application application, GetXiaoMiTokenListener<String> listener) {
        sListener = listener;
        Log.i(TAG, "MiPush SDK not available, waiting for a registration id");
    }

    /** Hands a registration id received from the Xiaomi push service to the listener. */
    public static void onRegistered(String regId) {
        if (sListener != null && regId != null) {
            sListener.onExecuteSuccess(regId);
        }
    }
}
