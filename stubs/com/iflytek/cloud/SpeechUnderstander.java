// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud.SpeechUnderstander): semantic
// understanding. No speech engine exists in this build: set-up and start report
// SpeechError.ERROR_ENGINE_UNAVAILABLE and no session runs.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechUnderstander {
    private final Map<String, String> params = new HashMap<String, String>();

    private SpeechUnderstander() {
    }

    public static SpeechUnderstander createUnderstander(Context context, final InitListener initListener) {
        if (initListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    initListener.onInit(SpeechError.ERROR_ENGINE_UNAVAILABLE);
                }
            });
        }
        return new SpeechUnderstander();
    }

    /** A null value removes the parameter. */
    public boolean setParameter(String key, String value) {
        if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    public int startUnderstanding(SpeechUnderstanderListener listener) {
        return SpeechError.ERROR_ENGINE_UNAVAILABLE;
    }

    public boolean isUnderstanding() {
        return false;
    }

    public void stopUnderstanding() {
    }

    public void cancel() {
    }

    public boolean destroy() {
        return true;
    }
}
