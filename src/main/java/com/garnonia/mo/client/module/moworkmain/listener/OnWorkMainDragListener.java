/*
 * Adds a drag-start hook to the work page listener, so a caller can begin dragging a given
 * ViewHolder.
 */
package com.garnonia.mo.client.module.moworkmain.listener;

import android.support.v7.widget.RecyclerView;

public interface OnWorkMainDragListener extends OnWorkMainListener {
    public void onStarDrag(RecyclerView.ViewHolder viewHolder);
}
