/*
 * Holds the single needToUpdate flag, which is false until set.
 */
package com.garnonia.mo.client.module.moworkmain.bean;

public class TotalVersion {
    private boolean needToUpdate;

    public boolean isNeedToUpdate() {
        return needToUpdate;
    }

    public void setNeedToUpdate(boolean needToUpdate) {
        this.needToUpdate = needToUpdate;
    }
}
