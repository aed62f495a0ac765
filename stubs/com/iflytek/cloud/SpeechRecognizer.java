// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud.SpeechRecognizer): dictation. No speech
// engine exists in this build, so set-up reports ERROR_ENGINE_UNAVAILABLE, and a listening session
// that is stopped ends with no result and that error, through the listener as the SDK reports a
// failed session.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<String, String>();
    private RecognizerListener listener;

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, final InitListener initListener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (initListener != null) {
            recognizer.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    initListener.onInit(SpeechError.ERROR_ENGINE_UNAVAILABLE);
                }
            });
        }
        return recognizer;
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

    public int startListening(RecognizerListener listener) {
        this.listener = listener;
        return 0;
    }

    public boolean isListening() {
        return listener != null;
    }

    public void stopListening() {
        final RecognizerListener l = listener;
        listener = null;
        if (l == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                l.onEndOfSpeech();
                l.onError(new SpeechError(SpeechError.ERROR_ENGINE_UNAVAILABLE, "speech engine not available"));
            }
        });
    }

    public void cancel() {
        listener = null;
    }

    public boolean destroy() {
        cancel();
        return true;
    }
}
