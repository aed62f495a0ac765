package com.pingan.zhqy.onepushoppo;

import android.app.Application;
import android.util.Log;

/**
 * The OPPO push channel. The OPPO push SDK's registration call is not part of this build, so the
 * listener is kept and gets the result when {@link #onRegister} is told of one.
 */
public class OppoPushCore {

    private static final String TAG = "OppoPushCore";

    private static OppoPushCore sInstance;

    private GetOppoTokenListener<String> mListener;

    public static synchronized OppoPushCore getInstance() {
        if (sInstance == null) {
            sInstance = new OppoPushCore();
        }
        return sInstance;
    }

    public void initPush(Application application, GetOppoTokenListener<String> listener) {
        mListener = listener;
        Log.i(TAG, "OPPO push SDK not available, waiting for a registration id");
    }

    /** Hands a registration result on: code 0 with the id is success, any other code an error. */
    public void onRegister(int code, String regId) {
        if (mListener == null) {
            return;
        }
        if (code == 0 && regId != null) {
            mListener.onExecuteSuccess(regId);
        } else {
            mListener.onExecuteError("register failed, code=" + code);
        }
    }
}
