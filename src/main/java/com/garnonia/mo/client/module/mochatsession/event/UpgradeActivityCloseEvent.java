/*
 * Plain event value holding one boolean, set through the second constructor or the setter; the
 * no-argument constructor leaves it false until the setter changes it.
 */
package com.garnonia.mo.client.module.mochatsession.event;

public class UpgradeActivityCloseEvent {
    
    private boolean isVipSyncFinished;
    
    public UpgradeActivityCloseEvent() {
    
    }

    public UpgradeActivityCloseEvent(boolean isVipSyncFinished) {
        this.isVipSyncFinished = isVipSyncFinished;
    }

    public boolean isVipSyncFinished() {
        return isVipSyncFinished;
    }

    public void setVipSyncFinished(boolean isVipSyncFinished) {
        this.isVipSyncFinished = isVipSyncFinished;
    }
}
