/*
 * Serializable holder for one menu link of a template message: a link name, a URL and a colour,
 * each a plain string with a getter and setter. None of them is checked, so any may be null.
 */
package com.pingan.paimkit.module.chat.bean.message.model;

import java.io.Serializable;

/**
 * A menu link of a template message.
 */
public class ChatTemplateMenu implements Serializable {

    /**
     * A fixed version id, so serialized instances stay readable while the fields are unchanged.
     */
    private static final long serialVersionUID = 1L;

    private String linkname;
    private String urlnew;
    private String color;

    public String getLinkname() {
        return linkname;
    }

    public void setLinkname(String linkname) {
        this.linkname = linkname;
    }

    public String getUrlnew() {
        return urlnew;
    }

    public void setUrlnew(String urlnew) {
        this.urlnew = urlnew;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
