/*
 * Callbacks for moving items on the work page between positions and between the user's own list
 * and the others. A further call updates the page's edit mode, header panel Y offset and drag-back
 * tip.
 */
package com.garnonia.mo.client.module.moworkmain.listener;

public interface OnWorkMainListener {
    public void onItemMove(int originalPosition, int targetPosition);

    public void onMoveToMyWork(int currentItemPosition, int targetPosition);

    public void onMoveToOtherWork(int originalPosition, int targetPosition);

    public void changeWorkMainUIDatas(boolean isEditModle, float headPanelY, String dragBackTip);
}
