/*
 * Mutable holder for one notification's data, filled through setters and read back through the
 * matching getters.
 */
package com.garnonia.mo.client.module.mochat.bean;

/**
 * One notification: sender, title, text, chat type, message type and number of messages.
 */
public class Notice {

    private String name;
    private String nickName;
    private String title;
    private String content;
    private String type;
    /**
     * msgtype is an int while type is a String; they are separate fields and are not checked
     * against each other.
     */
    private int msgtype;
    /**
     * Zero until setCount is called.
     */
    private int count;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getMsgtype() {
        return msgtype;
    }

    public void setMsgtype(int msgtype) {
        this.msgtype = msgtype;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

}
