package com.garnonia.view.custom.superrecyclerview;

import com.garnonia.view.custom.superrecyclerview.viewholder.BaseRecyclerViewHolder;

/**
 * Binds the header or footer row of a {@link com.garnonia.view.custom.superrecyclerview.adapter.WrapperAdapter}.
 */
public interface HeadAndFooterDataBindListener {
    void onBindData(BaseRecyclerViewHolder holder, Object data, int position);
}
