/*
 * ViewHolder that either inflates a layout resource itself or wraps a view it is given. It keeps
 * an optional view type and a recycled flag that callers set. The onBindData hooks do nothing
 * here, so subclasses can override them.
 */
package com.garnonia.view.custom.superrecyclerview.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 通用ViewHolder
 */
public class BaseRecyclerViewHolder extends RecyclerView.ViewHolder {

    /**
     * 是否已被回收
     */
    private boolean isRecycled;

    /**
     * 根据参数构造通用ViewHolder
     *
     * @param context
     * @param parent
     * @param layoutId
     */
    public BaseRecyclerViewHolder(Context context, ViewGroup parent, int layoutId) {
        // With attachToRoot false, the parent only supplies layout params. The inflated view is
        // not added to it, which leaves that to RecyclerView.
        super(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    /**
     * 根据参数构造通用ViewHolder
     *
     * @param context
     * @param layoutId
     */
    public BaseRecyclerViewHolder(Context context, int layoutId) {
        // With a null parent, the layout root's layout_* attributes are not applied.
        this(context, null, layoutId);
    }

    /**
     * View type of the holder, same as {@link RecyclerView.Adapter#getItemViewType(int)}
     */
    private int viewType;

    /**
     * viewType stays 0 unless this constructor is used.
     */
    public BaseRecyclerViewHolder(View itemView, int viewType) {
        super(itemView);
        this.viewType = viewType;
    }

    public BaseRecyclerViewHolder(View itemView) {
        super(itemView);
    }

    public void onBindData(Object data, int position) {
    }

    public void onBindData(int position) {
    }

    protected int getViewType() {
        return viewType;
    }

    protected Context getContext() {
        return itemView.getContext();
    }

    public final View findViewById(int id) {
        // Ids of zero or below return null without searching the view tree.
        return id > 0 && itemView != null ? itemView.findViewById(id) : null;
    }

    public boolean isRecycled() {
        return isRecycled;
    }

    /**
     * The flag is only stored and returned here. Its meaning is up to whoever sets it.
     */
    public void setRecycled(boolean isRecycled) {
        this.isRecycled = isRecycled;
    }
}
