package com.pingan.paimkit.core.bean;

/**
 * Base of every message that travels on the kit's bus (PAConnectManager). The type tells the
 * concrete kind: 5 command, 6 event, 7 send-receive.
 */
public class MessageBean {

    public static final int TYPE_COMMAND = 5;
    public static final int TYPE_EVENT = 6;
    public static final int TYPE_SEND_RECEIVE = 7;

    private int type;

    public MessageBean(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[type=" + type + "]";
    }
}
