/*
 * ItemTouchHelper callback that allows dragging but never swiping. Drag directions depend on the
 * RecyclerView's layout manager. Each accepted move is reported to the listener as adapter
 * positions. Long-press drag is off, so a drag starts only when code starts it, such as through
 * ItemTouchHelper.startDrag.
 */
package com.garnonia.mo.client.module.moworkmain.listener;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;

public class WorkItemDragHelperCallBack extends ItemTouchHelper.Callback {
    private OnWorkMainDragListener onWorkMainDragListener;

    public WorkItemDragHelperCallBack(OnWorkMainDragListener onWorkMainDragListener) {
        super();
        this.onWorkMainDragListener = onWorkMainDragListener;

    }

    public void setOnWorkMainDragListener(OnWorkMainDragListener onWorkMainDragListener) {
        this.onWorkMainDragListener = onWorkMainDragListener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder
            viewHolder) {
        final int dragFlags;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // ItemTouchHelper flags UP 1, DOWN 2, LEFT 4, RIGHT 8: grids get 1+2+4+8 = 15, any other
        // layout gets 1+2 = 3.
        if (layoutManager instanceof GridLayoutManager || layoutManager instanceof StaggeredGridLayoutManager) {
            // 上下左右
            dragFlags = 15;
        } else {
            // 上下
            dragFlags = 3;
        }
        // A swipe flag of 0 means no swipe direction is allowed.
        final int swipeFlags = 0;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    //要快速更新UI的移动类型更新进行move监听，不要用drop
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {

        // Moves between different view types are refused; returning false leaves both items where
        // they are.
        if (viewHolder.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        if (onWorkMainDragListener != null) {
            onWorkMainDragListener.onItemMove(viewHolder.getAdapterPosition(), target
                    .getAdapterPosition());
        }
        // True tells ItemTouchHelper the move happened even when no listener is set to update the
        // data.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }
}
