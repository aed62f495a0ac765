/*
 * Holds what a login yields: user name, access token, session, encryption key, pull flag, status
 * and system timestamp. All of these are fixed at construction and exposed only through getters.
 * The ticket is the one mutable field and is set afterwards. The class is Serializable with a
 * fixed serialVersionUID.
 */
package com.pingan.paimkit.module.login.bean;

import java.io.Serializable;

/**
 * The IM credentials a login gives.
 */
public class LoginInfoBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String username;
    private String accesstoken;
    private String jsession;
    private String encryptkey;
    private boolean pull;
    private int status;
    private long systs;
    /**
     * Not a constructor argument, so it stays null until setTicket runs.
     */
    private String ticket;

    public LoginInfoBean(String username, String accesstoken, String jsession, String encryptkey,
                         boolean pull, int status, long systs) {
        this.username = username;
        this.accesstoken = accesstoken;
        this.jsession = jsession;
        this.encryptkey = encryptkey;
        this.pull = pull;
        this.status = status;
        this.systs = systs;
    }

    public String getUsername() {
        return username;
    }

    public String getAccesstoken() {
        return accesstoken;
    }

    public String getJsession() {
        return jsession;
    }

    public String getEncryptkey() {
        return encryptkey;
    }

    /**
     * @return whether offline messages wait on the server
     */
    public boolean isPull() {
        return pull;
    }

    public int getStatus() {
        return status;
    }

    public long getSysts() {
        return systs;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    @Override
    public String toString() {
        // Gives only username, pull and systs, leaving out the token, session, key, status and
        // ticket.
        return "LoginInfoBean [username=" + username + ", pull=" + pull + ", systs=" + systs + "]";
    }
}
