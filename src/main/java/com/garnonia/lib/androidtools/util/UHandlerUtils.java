/*
 * Delivers messages on the main thread to a listener held through a weak reference, optionally
 * along with a weakly held context. When no listener was given, or it has been garbage collected,
 * messages are dropped. The caller must keep its own strong reference to the listener for messages
 * to arrive.
 */
package com.garnonia.lib.androidtools.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A handler that holds its listener weakly, so a pending message does not keep an activity,
 * fragment or view alive.
 */
public class UHandlerUtils {

    public interface MessageListener {
        void handleMessage(Message msg);
    }

    public static class StaticHandler extends Handler {
        private WeakReference<MessageListener> mListener;
        private WeakReference<Context> mContext;

        /**
         * Every constructor binds to the main looper, so handleMessage always runs on the UI
         * thread.
         */
        public StaticHandler() {
            super(Looper.getMainLooper());
        }

        public StaticHandler(MessageListener listener) {
            super(Looper.getMainLooper());
            mListener = new WeakReference<MessageListener>(listener);
        }

        public StaticHandler(MessageListener listener, Context context) {
            this(listener);
            mContext = new WeakReference<Context>(context);
        }

        public Context getContext() {
            return mContext == null ? null : mContext.get();
        }

        @Override
        public void handleMessage(Message msg) {
            MessageListener listener = mListener == null ? null : mListener.get();
            if (listener != null) {
                listener.handleMessage(msg);
            }
        }
    }
}
