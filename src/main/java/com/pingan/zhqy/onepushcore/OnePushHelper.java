/*
 * Chooses one vendor push service from the device ROM, starts it, and sends that vendor's token to
 * a single GetPushTokenListener. initPush runs the ROM checks in a fixed order and calls at most
 * one private init method. Each init method wraps the caller's listener in a vendor listener and
 * forwards the token string. Huawei tokens get an "hw_" prefix here, Vivo's core adds "vi_"
 * itself, and Oppo and Xiaomi strings pass through unchanged. The only shared state is the lazily
 * created instance.
 */
package com.pingan.zhqy.onepushcore;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.EnableReceiveNotifyMsgHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.huawei.hmsagentsamplexsj.HuaweiPushRevicer;
import com.pingan.zhqy.onepushoppo.GetOppoTokenListener;
import com.pingan.zhqy.onepushoppo.OppoPushCore;
import com.pingan.zhqy.onepushvivo.GetVivoTokenListener;
import com.pingan.zhqy.onepushvivo.VivoPushCore;
import com.pingan.zhqy.onepushxiaomi.GetXiaoMiTokenListener;
import com.pingan.zhqy.onepushxiaomi.XiaomiPushCore;

public class OnePushHelper {

    private static final String TAG = OnePushHelper.class.getSimpleName();
    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static OnePushHelper instance;

    private OnePushHelper() {
    }

    public static OnePushHelper getInstance() {
        if (instance == null) {
            instance = new OnePushHelper();
        }
        return instance;
    }

    /**
     * 初始化推送
     *
     * @param application
     */
    public void initPush(final Application application, final GetPushTokenListener listener) {
        // Only the first matching branch runs, so a Flyme match wins over the checks below it. On
        // a device that matches no branch, no push service is started and the listener is never
        // called.
        if (RomUtils.isFlymeRom()) {
            // Flyme 系统不初始化推送
        } else if (RomUtils.isHuaweiRom()) {
            Log.i(TAG, "isHuaweiRom");
            initHuaweiPush(application, listener);
        } else if (RomUtils.isMiuiRom()) {
            Log.i(TAG, "isMiuiRom");
            initXiaomiPush(application, listener);
        } else if (RomUtils.isOppoRom(application)) {
            initOppoPush(application, listener);
        } else if (RomUtils.isVivo(application)) {
            initVivoPush(application, listener);
        }

    }

    private void initOppoPush(Application application, final GetPushTokenListener listener) {
        // The Oppo token reaches the caller unchanged, and the error callback forwards nothing.
        OppoPushCore.getInstance().initPush(application, new GetOppoTokenListener<String>() {
            @Override
            public void onExecuteSuccess(String data) {
                listener.onExecuteSuccess(data);
            }

            @Override
            public void onExecuteError(String msg) {

            }
        });

    }

    /**
     * Connects HMSAgent to the given activity and only logs the result code it gets back.
     */
    private void initConnect(Activity activity) {
        HMSAgent.connect(activity, new ConnectHandler() {

            @Override
            public void onConnect(int rst) {
                Log.i(TAG, "HMS connect end:" + rst);
            }
        });
    }

    private void initHuaweiPush(Application application, final GetPushTokenListener listener) {

        // The agent is initialised with the application before any HMSAgent.Push call below.
        HMSAgent.init(application);
        // This handler only logs the return code; the token itself arrives as a broadcast handled
        // by the receiver listener registered next.
        HMSAgent.Push.getToken(new GetTokenHandler() {
            @Override
            public void onResult(int rtnCode) {
                Log.i(TAG, "get token: end" + " code=" + rtnCode);
            }
        });

        HuaweiPushRevicer.addListener(new HuaweiPushRevicer.OnReceiveListener() {
            @Override
            public void onReceive(Intent intent) {
                // A null intent, or one without extras, is ignored without notifying the caller.
                if (intent == null) {
                    return;
                }

                String action = intent.getAction();
                Bundle bundle = intent.getExtras();
                if (bundle == null) {
                    return;
                }
                // Update-UI broadcasts are only logged; only the update-token action reaches the
                // caller.
                if ("action.updateUI".equals(action)) {
                    String log = bundle.getString("log");
                    Log.i(TAG, "get token: end" + " log=" + log);
                } else if ("action.updateToken".equals(action)) {
                    // 处理获取token的返回结果
                    final String token = bundle.getString("action.updateToken");
                    // A token "abc" reaches the caller as "hw_abc". If the extra is absent, string
                    // concatenation yields "hw_null".
                    listener.onExecuteSuccess("hw_" + token);
                }
            }
        });

        // Turns on receipt of notification messages and logs the result code, so the token flow
        // above does not depend on it.
        HMSAgent.Push.enableReceiveNotifyMsg(true, new EnableReceiveNotifyMsgHandler() {
            @Override
            public void onResult(int rtnCode) {
                Log.i(TAG, "enableReceiveNotifyMsg:end" + " code=" + rtnCode);
            }
        });
    }

    private void initXiaomiPush(Application application, final GetPushTokenListener listener) {
        // Xiaomi data is logged and forwarded without a prefix. Non-null listener is required here
        // because the callback dereferences it.
        XiaomiPushCore.initMiuiPush(application, new GetXiaoMiTokenListener<String>() {
            @Override
            public void onExecuteSuccess(String data) {
                Log.i(TAG, "返回数据   " + data);
                listener.onExecuteSuccess(data);
            }
        });
    }

    private void initVivoPush(Application application, final GetPushTokenListener listener) {
        // The Vivo core already prefixes the id with "vi_", so this forwards it as is. Errors are
        // not passed on.
        VivoPushCore.initVivoPush(application, new GetVivoTokenListener<String>() {
            @Override
            public void onExecuteSuccess(String data) {
                Log.i(TAG, "返回数据   " + data);
                listener.onExecuteSuccess(data);
            }

            @Override
            public void onExecuteError(String msg) {

            }
        });
    }


}
