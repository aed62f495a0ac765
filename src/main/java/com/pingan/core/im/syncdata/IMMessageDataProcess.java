/*
 * Thin facade that forwards every call to one IMDataProcessBase. The nested Factory lazily builds
 * one shared instance over an online processor and one over an offline processor. Because the
 * facade holds no state of its own, the fetch status, listener and registered collectors all live
 * in the wrapped base, and every caller of the same singleton shares them.
 */
package com.pingan.core.im.syncdata;

import android.os.Handler;

import com.pingan.core.im.syncdata.message.IMDataProcessBase;
import com.pingan.core.im.syncdata.message.IMMessageDataListener;
import com.pingan.core.im.syncdata.message.IMMessageDataProcessListener;
import com.pingan.core.im.syncdata.message.IMOfflineMessageDataProcess;
import com.pingan.core.im.syncdata.message.IMOnlineMessageDataProcess;

/**
 * 消息显示处理器
 */
public class IMMessageDataProcess {
    private IMDataProcessBase dataProcessBase = null;

    public IMMessageDataProcess(IMDataProcessBase dataProcessBase) {
        this.dataProcessBase = dataProcessBase;
    }

    public void setMessageDataListener(IMMessageDataListener messageDataListener) {
        dataProcessBase.setMessageDataListener(messageDataListener);
    }

    public void fetchNetworkMessage() {
        dataProcessBase.sendNetworkASync();
    }

    /**
     * The Handler is stored in the base and stays set, so later calls without a Handler still
     * notify it.
     */
    public void fetchNetworkMessage(Handler mHandler) {
        dataProcessBase.sendNetworkASync(mHandler);
    }

    /**
     * Read under the base's lock, so it reflects the latest transition made by the fetch thread.
     */
    public IMDataProcessBase.FetchMessageStatus getStatus() {
        return dataProcessBase.getfMsgStatus();
    }

    /**
     * 添加数据处理监听器
     */
    public void addMsgDataProcessListener(IMMessageDataProcessListener collector) {
        dataProcessBase.addMsgDataCollectors(collector);
    }

    /**
     * 移除数据处理监听器
     */
    public void removeMsgDataProcessListener(IMMessageDataProcessListener collector) {
        dataProcessBase.removeMsgDataCollectors(collector);
    }


    /**
     * Double-checked locking over volatile fields, and both factory methods share the Factory
     * class lock; sOfflineInstance is public, so code outside createOffline can also assign it.
     */
    public static class Factory {
        private static volatile IMMessageDataProcess sOnlineInstance;
        //另一个单例模式
        public static volatile IMMessageDataProcess sOfflineInstance;
        public static IMMessageDataProcess createOffline() {
            // 单例模式
            if (sOfflineInstance == null) {
                synchronized (IMMessageDataProcess.Factory.class) {
                    if (sOfflineInstance == null) {
                        sOfflineInstance = new IMMessageDataProcess(new IMOfflineMessageDataProcess());
                    }
                }
            }
            return sOfflineInstance;
        }

        public static IMMessageDataProcess createOnline() {
            // 单例模式
            if (sOnlineInstance == null) {
                synchronized (IMMessageDataProcess.Factory.class) {
                    if (sOnlineInstance == null) {
                        sOnlineInstance = new IMMessageDataProcess(new IMOnlineMessageDataProcess());
                    }
                }
            }
            return sOnlineInstance;
        }
    }

}
