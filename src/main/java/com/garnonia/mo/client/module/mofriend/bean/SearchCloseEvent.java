/*
 * Carries one boolean flag that is set through the constructor.
 */
package com.garnonia.mo.client.module.mofriend.bean;

public class SearchCloseEvent {
    private boolean isClose;

    /**
     * setClose can change the flag later, and isClose reads it.
     */
    public SearchCloseEvent(boolean isClsoe) {
        this.isClose = isClsoe;
    }

    public boolean isClose() {
        return isClose;
    }

    public void setClose(boolean isClose) {
        this.isClose = isClose;
    }
}
