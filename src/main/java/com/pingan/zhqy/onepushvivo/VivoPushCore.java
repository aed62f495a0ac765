/*
 * Starts Vivo's PushClient for the application, switches push on, and reports the prefixed
 * registration id once the switch succeeds.
 */
package com.pingan.zhqy.onepushvivo;

import android.app.Application;
import android.util.Log;

import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;

public class VivoPushCore {

    /**
     * 初始化Vivo 推送
     *
     * @param application
     * @param listener
     */
    public static void initVivoPush(final Application application, final GetVivoTokenListener listener) {
        //初始化推送
        Log.d("VivoPushCore", "调用initialize方法");
        // Initialisation runs before turnOnPush, which then reports its outcome asynchronously
        // through onStateChanged.
        PushClient.getInstance(application).initialize();
        //初始化后打开push服务
        PushClient.getInstance(application).turnOnPush(new IPushActionListener() {
            @Override
            public void onStateChanged(int state) {
                // Any non-zero state is only logged, so the listener is never called on failure.
                if (state != 0) {
                    Log.d("VivoPushCore", "打开push异常");
                } else {
                    Log.d("VivoPushCore", "打开push成功");
                    // A registration id "123" is reported as "vi_123". A null id would give
                    // "vi_null".
                    listener.onExecuteSuccess("vi_" + PushClient.getInstance(application).getRegId());
                }
            }
        });
    }
}
