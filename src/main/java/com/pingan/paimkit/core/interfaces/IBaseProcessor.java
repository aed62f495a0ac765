package com.pingan.paimkit.core.interfaces;

import com.pingan.paimkit.core.bean.PackageEventMessage;
import com.pingan.paimkit.core.listerner.IBaseProcessorCallBack;

/**
 * A processor on the bus: it hands what the bus delivers to its registered callbacks.
 */
public interface IBaseProcessor {

    int getModuleType();

    void register(IBaseProcessorCallBack callBack);

    void unregister(IBaseProcessorCallBack callBack);

    void receiveMessage(PackageEventMessage message);

    void notifiMessage(PackageEventMessage message);

    /**
     * @return true when this processor answered the message, which stops the dispatch
     */
    boolean receiveDataMessage(PackageEventMessage message);

    void sendMessage(PackageEventMessage message);
}
