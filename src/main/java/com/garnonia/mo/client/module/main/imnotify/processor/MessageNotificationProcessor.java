/*
 * Base type for the message processors. Subclasses narrow accept, starting from this null check
 * via super.accept, and put their action in processNotity. They use the helpers here to refresh
 * session views or to reach the application's handler and listener.
 */
package com.garnonia.mo.client.module.main.imnotify.processor;

import android.os.Handler;

import com.garnonia.mo.client.app.MainApplication;
import com.garnonia.mo.client.base.ProcessorListener;
import com.garnonia.mo.client.module.mochat.db.MoMessStick;
import com.garnonia.mo.client.module.mochatsession.event.RefreshSessionListEvent;
import com.pingan.core.im.AppGlobal;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;

import org.greenrobot.eventbus.EventBus;

public abstract class MessageNotificationProcessor {

    public boolean accept(BaseChatMessage chatMessage){
        return chatMessage != null;
    }

    /**
     * 通知会话数据变化并刷新会话列表
     */
    protected void notifyChange() {
        // Signals both kinds of observer: content observers of the MoMessStick URI and event-bus
        // subscribers of RefreshSessionListEvent.
        AppGlobal.getInstance().getApplicationContext().getContentResolver().notifyChange(MoMessStick.CONTENT_URI, null);
        EventBus.getDefault().post(new RefreshSessionListEvent());
    }

    protected Handler getApplicationHandler(){
        // Requires the application object to be a MainApplication; otherwise the cast throws
        // ClassCastException.
        return ((MainApplication) AppGlobal.getInstance().getApplicationContext()).getHandler();
    }

    protected ProcessorListener getApplicationProcessorListener(){
        return ((MainApplication)AppGlobal.getInstance().getApplicationContext()).getProcessorListener();
    }

    protected abstract void processNotity(String chatJid, BaseChatMessage message);
}
