package com.garnonia.mo.client.module.mochat.bean;

/**
 * A mail attached to a to-do, stored as JSON in its attachment.
 */
public class TodoEmailBean {

    private String emailTitle;
    private String emailUrl;

    public String getEmailTitle() {
        return emailTitle;
    }

    public void setEmailTitle(String emailTitle) {
        this.emailTitle = emailTitle;
    }

    public String getEmailUrl() {
        return emailUrl;
    }

    public void setEmailUrl(String emailUrl) {
        this.emailUrl = emailUrl;
    }

}
