/*
 * Delivers messages to a listener held only through a weak reference, on the main looper or on one
 * the caller supplies. Once the listener has been collected, or when it was null, messages are
 * silently dropped.
 */
package com.garnonia.lib.commutils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A handler that holds its listener weakly, so a pending message does not keep a view alive.
 */
public class CommHandlerUtil {

    public interface MessageListener {
        void handleMessage(Message msg);
    }

    public static class StaticHandler extends Handler {
        private final WeakReference<MessageListener> mListener;

        public StaticHandler() {
            this(Looper.getMainLooper(), null);
        }

        public StaticHandler(MessageListener listener) {
            this(Looper.getMainLooper(), listener);
        }

        /**
         * All constructors end here. The caller must hold the listener strongly elsewhere, or it
         * can be collected while messages are still pending.
         */
        public StaticHandler(Looper looper, MessageListener listener) {
            super(looper);
            mListener = new WeakReference<MessageListener>(listener);
        }

        @Override
        public void handleMessage(Message msg) {
            MessageListener listener = mListener.get();
            if (listener != null) {
                listener.handleMessage(msg);
            }
        }
    }
}
