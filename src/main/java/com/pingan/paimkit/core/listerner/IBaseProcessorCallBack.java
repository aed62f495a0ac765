package com.pingan.paimkit.core.listerner;

import com.pingan.paimkit.core.bean.MessageBean;
import com.pingan.paimkit.core.bean.message.SendReceiveMessage;

public interface IBaseProcessorCallBack {

    void notifiMsg(MessageBean message);

    void receiveMsg(MessageBean message);

    /**
     * @return the answer, or null when this callback does not answer the request
     */
    SendReceiveMessage receiveDataMsg(SendReceiveMessage message);
}
