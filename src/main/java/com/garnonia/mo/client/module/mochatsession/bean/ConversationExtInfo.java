package com.garnonia.mo.client.module.mochatsession.bean;

/**
 * A group conversation whose square avatar must be built: its jid and owner.
 */
public class ConversationExtInfo {

    private String jid;
    private String groupOwnJid;

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getGroupOwnJid() {
        return groupOwnJid;
    }

    public void setGroupOwnJid(String groupOwnJid) {
        this.groupOwnJid = groupOwnJid;
    }

}
