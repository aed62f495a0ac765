// Stand-in for the Huawei push SDK's receiver (com.huawei.hms.support.api.push.PushReceiver): the
// base of the app's receiver of tokens, pass-through messages and notification events. No Huawei
// push service sends to this build, so nothing arrives and the callbacks do nothing by default.
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class PushReceiver extends BroadcastReceiver {
    public enum Event {
        NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // only Huawei's push service sends the broadcasts this receiver decodes
    }

    public void onToken(Context context, String token, Bundle extras) {
    }

    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }

    public void onPushState(Context context, boolean isConnected) {
    }
}
