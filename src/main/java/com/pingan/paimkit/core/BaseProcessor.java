/*
 * Links managers to the bus. Each constructor registers the processor with the given bus, and the
 * processor passes each delivered envelope to its registered callbacks. Receive and notify unwrap
 * the PackageEventMessage and give its MessageBean to every callback in registration order. A data
 * request stops at the first callback that returns an answer. Sending uses the bus given at
 * construction, or PAConnectManager when that was null.
 */
package com.pingan.paimkit.core;

import com.pingan.paimkit.connect.PAConnectManager;
import com.pingan.paimkit.core.bean.MessageBean;
import com.pingan.paimkit.core.bean.PackageEventMessage;
import com.pingan.paimkit.core.bean.message.SendReceiveMessage;
import com.pingan.paimkit.core.interfaces.IBaseProcessor;
import com.pingan.paimkit.core.interfaces.IBusManger;
import com.pingan.paimkit.core.listerner.IBaseProcessorCallBack;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Joins the managers (callbacks) to the bus. The no-argument constructor registers with
 * PAConnectManager; with a null bus the owner registers it itself.
 */
public class BaseProcessor implements IBaseProcessor {

    private final IBusManger mBusManger;

    /**
     * Copy-on-write lets callbacks register or unregister during a dispatch loop without a
     * ConcurrentModificationException; each loop sees the list as it was when the loop began.
     */
    private final List<IBaseProcessorCallBack> mCallBacks = new CopyOnWriteArrayList<IBaseProcessorCallBack>();

    /**
     * Stays 0 unless the three-argument constructor sets it.
     */
    private int mModuleType;

    public BaseProcessor() {
        this(PAConnectManager.getInstace());
    }

    public BaseProcessor(IBusManger busManger) {
        this.mBusManger = busManger;
        if (busManger != null) {
            busManger.register(this);
        }
    }

    public BaseProcessor(IBusManger busManger, int moduleType) {
        // The module type is set after registration, so a bus that reads getModuleType inside
        // register sees 0.
        this(busManger);
        this.mModuleType = moduleType;
    }

    @Override
    public int getModuleType() {
        return mModuleType;
    }

    @Override
    public void register(IBaseProcessorCallBack callBack) {
        // Null and duplicates are ignored, so a callback registered twice is still called once per
        // message.
        if (callBack != null && !mCallBacks.contains(callBack)) {
            mCallBacks.add(callBack);
        }
    }

    @Override
    public void unregister(IBaseProcessorCallBack callBack) {
        mCallBacks.remove(callBack);
    }

    @Override
    public void receiveMessage(PackageEventMessage message) {
        // A null envelope throws here; null data inside it is passed on to the callbacks as it is.
        MessageBean data = message.getData();
        for (IBaseProcessorCallBack callBack : mCallBacks) {
            callBack.receiveMsg(data);
        }
    }

    @Override
    public void notifiMessage(PackageEventMessage message) {
        MessageBean data = message.getData();
        for (IBaseProcessorCallBack callBack : mCallBacks) {
            callBack.notifiMsg(data);
        }
    }

    @Override
    public boolean receiveDataMessage(PackageEventMessage message) {
        // Data that is not a SendReceiveMessage, null included, is reported as unanswered.
        if (!(message.getData() instanceof SendReceiveMessage)) {
            return false;
        }
        for (IBaseProcessorCallBack callBack : mCallBacks) {
            // For example, with three callbacks where the second returns an answer, the third is
            // never asked and true is returned; the answer itself is not kept.
            if (callBack.receiveDataMsg((SendReceiveMessage) message.getData()) != null) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void sendMessage(PackageEventMessage message) {
        // A null bus from the constructor falls back to the PAConnectManager singleton at send
        // time.
        IBusManger bus = mBusManger != null ? mBusManger : PAConnectManager.getInstace();
        bus.sendMessage(message);
    }
}
