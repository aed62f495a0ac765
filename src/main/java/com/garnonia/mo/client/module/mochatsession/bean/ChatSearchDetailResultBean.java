package com.garnonia.mo.client.module.mochatsession.bean;

/**
 * One message found by the global search: its text and create time.
 */
public class ChatSearchDetailResultBean {

    private String content;
    private long msgCst;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getMsgCst() {
        return msgCst;
    }

    public void setMsgCst(long msgCst) {
        this.msgCst = msgCst;
    }

}
