/*
 * Read-only view of a to-do's detail: Gson fills the fields by name, and any value absent from the
 * reply stays null.
 */
package com.garnonia.mo.client.module.mochat.bean;

/**
 * Body of the to-do detail reply, read with Gson.
 */
public class TodoDetailBean {

    private String status;
    private String content;
    private String remindTime;
    private String attachment;

    public String getStatus() {
        return status;
    }

    public String getContent() {
        return content;
    }

    public String getRemindTime() {
        return remindTime;
    }

    public String getAttachment() {
        return attachment;
    }

}
