// Stand-in for the Vivo push SDK (com.vivo.push.PushClient). No Vivo push service is reachable
// from this build, so turning push on ends with STATE_NO_SERVICE and no registration id is issued.
package com.vivo.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class PushClient {
    /** State reported when the Vivo push service is not on this device. */
    public static final int STATE_NO_SERVICE = 101;

    private static PushClient instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private PushClient() {
    }

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) {
            instance = new PushClient();
        }
        return instance;
    }

    public void initialize() {
        // nothing to connect to
    }

    public void turnOnPush(final IPushActionListener listener) {
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStateChanged(STATE_NO_SERVICE);
            }
        });
    }

    public String getRegId() {
        return null;
    }
}
