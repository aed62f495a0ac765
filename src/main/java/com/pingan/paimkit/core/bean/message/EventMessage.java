/*
 * Event on the bus with type 6, naming a jid, a payload and a success flag. The flag starts true
 * unless the four-argument constructor sets it. Neither constructor sets the kick code, which
 * stays null until setKickCode is called. BaseManager passes the event type, jid, payload and flag
 * to eventMessage; for an outgoing chat message the jid is the recipient.
 */
package com.pingan.paimkit.core.bean.message;

import com.pingan.paimkit.core.bean.MessageBean;

/**
 * An IM event for one jid: 1 chat message, 2 sent, 3/4 send failed, 5 logged in, 7 logging out
 * (kicked or locked), 8 logged out, 9 connection state.
 */
public class EventMessage extends MessageBean {

    private int eventType;
    private String jid;
    private Object data;
    private boolean isSuccess = true;
    private String kickCode;

    public EventMessage(int eventType, String jid, Object data) {
        super(TYPE_EVENT);
        this.eventType = eventType;
        this.jid = jid;
        this.data = data;
    }

    public EventMessage(int eventType, String jid, Object data, boolean isSuccess) {
        this(eventType, jid, data);
        this.isSuccess = isSuccess;
    }

    public int getEventType() {
        return eventType;
    }

    public String getJid() {
        return jid;
    }

    public Object getData() {
        return data;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public String getKickCode() {
        return kickCode;
    }

    public void setKickCode(String kickCode) {
        this.kickCode = kickCode;
    }

    @Override
    public String toString() {
        return "EventMessage[eventType=" + eventType + ", jid=" + jid + ", data=" + data + "]";
    }
}
