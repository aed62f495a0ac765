/*
 * Holder that only wraps an item view, with no binding and no click handling.
 */
package com.garnonia.mo.client.module.moworkmain.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class CommEmptyHolder extends RecyclerView.ViewHolder{
    public CommEmptyHolder(View itemView) {
        super(itemView);
    }
}
