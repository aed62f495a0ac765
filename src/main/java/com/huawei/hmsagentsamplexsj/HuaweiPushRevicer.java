/*
 * Bridges Huawei push callbacks to in-process listeners. Token updates, pass-through messages,
 * notification events and connection-state changes are each wrapped in an Intent and handed to
 * broadcast. broadcast calls every registered listener directly rather than sending a system
 * broadcast. The listener list is static, shared by all receiver instances, and guarded by LOCK
 * for add, remove and delivery. Listeners tell messages apart by action: "action.updateToken"
 * carries the token, and "action.updateUI" carries a readable "log" string.
 */
package com.huawei.hmsagentsamplexsj;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.hms.support.api.push.PushReceiver;

import java.util.ArrayList;
import java.util.List;

//华为推送
public class HuaweiPushRevicer extends PushReceiver {
    //回调监听接口
    public interface OnReceiveListener {
        /**
         * Called synchronously on the thread that delivers the push callback, while LOCK is held,
         * so adding or removing listeners from inside onReceive would change the list in the
         * middle of its iteration.
         */
        void onReceive(Intent intent);
    }
    //存放回调接口对象
    private static List<OnReceiveListener> listeners = new ArrayList<OnReceiveListener>();
    private static final Object LOCK = new Object();
    //绑定
    public static void addListener(OnReceiveListener listener) {
        synchronized (LOCK) {
            // Duplicates are kept, so a listener added twice receives each Intent twice; a null
            // listener is stored but skipped in broadcast.
            listeners.add(listener);
        }
    }
    //解绑
    public static void removeListener(OnReceiveListener listener) {
        synchronized (LOCK) {
            listeners.remove(listener);
        }
    }
    @Override
    public void onToken(Context context, String token, Bundle extras) {
        String belongId = extras.getString("belongId");
        //token信息
        Intent intent = new Intent();
        intent.setAction("action.updateToken");
        // The token Intent goes out before the log Intent, and its extra key reuses the action
        // string.
        intent.putExtra("action.updateToken", token);
        //通知监听者
        broadcast(intent);
        //UI信息
        Intent intent1 = new Intent();
        intent1.setAction("action.updateUI");
        intent1.putExtra("log", "belongId is:" + belongId + " Token is:" + token);
        broadcast(intent1);
    }
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        try {
            String content = new String(msg,"UTF-8");
            Intent intent = new Intent();
            intent.setAction("action.updateUI");
            intent.putExtra("log", "Receive a push pass message with the message:" + content);
            broadcast(intent);
        } catch (Exception e) {
            Intent intent = new Intent();
            intent.setAction("action.updateUI");
            intent.putExtra("log", "Receive push pass message, exception:" + e.getMessage());
            broadcast(intent);
        }
        return false;
    }
    public void onEvent(Context context, Event event, Bundle extras) {
        int notifyId = 0;
        Intent intent = new Intent();
        intent.setAction("action.updateUI");
        // 判断消息类型
        if (Event.NOTIFICATION_OPENED.equals(event) || Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            // Only opened or button-click events cancel a notification; for other events, or when
            // the id extra is missing, notifyId stays 0 and the log reports 0.
            notifyId = extras.getInt("pushNotifyId", 0);
            if (0 != notifyId) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notifyId);
            }
        }
        intent.putExtra("log", "Received event,notifyId:" + notifyId + " msg:" + extras.getString("pushMsg"));
        broadcast(intent);
        super.onEvent(context, event, extras);
    }
    public void onPushState(Context context, boolean isConnected) {
        Intent intent = new Intent();
        intent.setAction("action.updateUI");
        intent.putExtra("log", "The Push connection status is:" + isConnected);
        broadcast(intent);
    }
    private static void broadcast(Intent intent) {
        //prevent ConcurrentModificationException
        synchronized (LOCK) {
            for (OnReceiveListener listener : listeners) {
                if (listener != null) {
                    listener.onReceive(intent);
                }
            }
        }
    }
}
