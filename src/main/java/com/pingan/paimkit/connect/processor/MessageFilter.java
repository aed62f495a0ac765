package com.pingan.paimkit.connect.processor;

import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Thins the flood of offline messages that arrives after a login: a live message is handed on
 * for display at once, an offline one is handed on without a display update, and one onUpdate
 * follows when no offline message has come for UPDATE_DELAY ms.
 */
public class MessageFilter {

    public static final long UPDATE_DELAY = 1000;

    private static final MessageFilter sInstance = new MessageFilter();

    private final Timer mTimer = new Timer("MessageFilter", true);

    private TimerTask mPendingUpdate;

    public interface NotifyListener {
        /**
         * @param isExcuteService false for an offline message
         * @param isUpdate        whether the client should show the message now
         */
        void onSuccess(BaseChatMessage msg, boolean isExcuteService, boolean isUpdate);

        void onUpdate();
    }

    public static MessageFilter getInstance() {
        return sInstance;
    }

    public void filterOffLineMessage(BaseChatMessage message, final NotifyListener listener) {
        if (message == null || listener == null) {
            return;
        }
        if (!message.isoffLineMessage()) {
            listener.onSuccess(message, true, true);
            return;
        }
        listener.onSuccess(message, false, false);
        synchronized (this) {
            if (mPendingUpdate != null) {
                mPendingUpdate.cancel();
            }
            mPendingUpdate = new TimerTask() {
                @Override
                public void run() {
                    synchronized (MessageFilter.this) {
                        if (mPendingUpdate != this) {
                            return;
                        }
                        mPendingUpdate = null;
                    }
                    listener.onUpdate();
                }
            };
            mTimer.schedule(mPendingUpdate, UPDATE_DELAY);
        }
    }

    /**
     * Drops a pending update (logout).
     */
    public synchronized void resetCache() {
        if (mPendingUpdate != null) {
            mPendingUpdate.cancel();
            mPendingUpdate = null;
        }
    }
}
