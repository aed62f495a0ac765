/*
 * Receives the three ColorOS push message kinds, hands each to the base service, and logs the
 * content of app and SPT data messages.
 */
package com.pingan.zhqy.onepushoppo.service;

import android.content.Context;
import android.util.Log;

import com.coloros.mcssdk.PushService;
import com.coloros.mcssdk.mode.AppMessage;
import com.coloros.mcssdk.mode.CommandMessage;
import com.coloros.mcssdk.mode.SptDataMessage;

public class PushMessageService extends PushService {
    @Override
    public void processMessage(Context context, CommandMessage commandMessage) {
        super.processMessage(context, commandMessage);
    }

    @Override
    public void processMessage(Context context, AppMessage appMessage) {
        super.processMessage(context, appMessage);
        Log.e("PushMessageService", "Receive AppMessage:" + appMessage.getContent());
    }

    @Override
    public void processMessage(Context context, SptDataMessage sptDataMessage) {
        // Unlike the other overloads, this passes the application context to the base handler, not
        // the context it received.
        super.processMessage(context.getApplicationContext(), sptDataMessage);
        Log.e("PushMessageService", "Receive SptDataMessage:" + sptDataMessage.getContent());
    }
}
