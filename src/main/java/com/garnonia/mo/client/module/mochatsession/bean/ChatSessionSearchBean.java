package com.garnonia.mo.client.module.mochatsession.bean;

import java.util.List;

/**
 * One row of the session search list (ChatSessionSearchAdapter): a contact or group and the
 * messages that matched the keyword.
 */
public class ChatSessionSearchBean {

    /** searchType of a match in the chat messages */
    public static final int SEARCH_TYPE_MESSAGE = 5;

    private String nickName;
    private String remarkName;
    private String imagePath;
    private String keyword;
    private String catalog;
    private boolean showCatalog;
    private int searchType;
    private List<?> msgList;

    public String getNickName() {
        return nickName;
    }

    public String getRemarkName() {
        return remarkName;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getCatalog() {
        return catalog;
    }

    public boolean isShowCatalog() {
        return showCatalog;
    }

    public int getSearchType() {
        return searchType;
    }

    public List<?> getMsgList() {
        return msgList;
    }
}
