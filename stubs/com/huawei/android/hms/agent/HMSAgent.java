// Stand-in for the Huawei HMS agent (com.huawei.android.hms.agent.HMSAgent): connection to
// Huawei Mobile Services and its push token. No HMS is reachable from this build, so every request
// ends, on the main thread, with RESULT_NO_HMS, as on a device without HMS, and no token is issued.
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.EnableReceiveNotifyMsgHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;

public final class HMSAgent {
    /** Result code of every request: Huawei Mobile Services are not available. */
    public static final int RESULT_NO_HMS = -1005;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private HMSAgent() {
    }

    public static boolean init(Application app) {
        return true;
    }

    public static void connect(Activity activity, final ConnectHandler handler) {
        if (handler == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                handler.onConnect(RESULT_NO_HMS);
            }
        });
    }

    public static final class Push {
        private Push() {
        }

        public static void getToken(final GetTokenHandler handler) {
            if (handler == null) {
                return;
            }
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    handler.onResult(RESULT_NO_HMS);
                }
            });
        }

        public static void enableReceiveNotifyMsg(boolean enable, final EnableReceiveNotifyMsgHandler handler) {
            if (handler == null) {
                return;
            }
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    handler.onResult(RESULT_NO_HMS);
                }
            });
        }
    }
}
