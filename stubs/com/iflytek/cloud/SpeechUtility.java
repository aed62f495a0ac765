// Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud.SpeechUtility): SDK set-up with the app
// id parameters. No speech engine is built in, so the set-up only keeps the parameters.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private static SpeechUtility utility;
    private final String params;

    private SpeechUtility(String params) {
        this.params = params;
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        utility = new SpeechUtility(params);
        return utility;
    }
}
