/*
 * Request on the bus with type 7, holding a request type and its payload; BaseProcessor offers it
 * to callbacks until one returns a non-null answer.
 */
package com.pingan.paimkit.core.bean.message;

import com.pingan.paimkit.core.bean.MessageBean;

/**
 * A request that one processor answers (PAConnectManager event type 3).
 */
public class SendReceiveMessage extends MessageBean {

    private int requestType;
    private Object data;

    public SendReceiveMessage(int requestType, Object data) {
        super(TYPE_SEND_RECEIVE);
        this.requestType = requestType;
        this.data = data;
    }

    public int getRequestType() {
        return requestType;
    }

    public Object getData() {
        return data;
    }
}
