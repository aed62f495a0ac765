/*
 * Base RecyclerView row holder that makes the whole item view clickable. On a click it asks the
 * fragment for its adapter and hands the item view, plus the adapter's data at this holder's
 * position, to the adapter's OnWorkItemClickListener. setData is empty here and subclasses
 * override it to bind their rows.
 */
package com.garnonia.mo.client.module.moworkmain.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.mo.client.module.moworkmain.fragment.WorkMainFragment;
import com.garnonia.mo.client.module.moworkmain.listener.OnWorkItemClickListener;
import com.garnonia.mo.client.plugin.navigation.NavigationProxy;

@Instrumented
public class CommBaseHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    protected View mItemView;
    protected WorkMainFragment workMainFragment;

    public CommBaseHolder(View itemView,WorkMainFragment workMainFragment) {
        super(itemView);
        mItemView = itemView;
        this.workMainFragment = workMainFragment;
        // Subclasses that handle clicks inside the row can undo this with
        // setOnClickListener(null).
        mItemView.setOnClickListener(this);
    }

    public void setData(NavigationProxy data) {
    	
    }


    @Override
    public void onClick(View v) {
        CrashTrail.getInstance().onClickEventEnter(v, CommBaseHolder.class);
        RecyclerViewAdapter adapter = workMainFragment.getAdapter();
        // The click is dropped silently if the fragment has no adapter yet or no listener is
        // registered.
        if (adapter != null) {

            OnWorkItemClickListener listener = adapter.getOnWorkItemClickListener();
            if (listener != null) {               
                // The position is read at click time with getAdapterPosition, so it follows any
                // moves since the row was bound.
                listener.onItemClick(mItemView, adapter.getItemData(getAdapterPosition()));
            }
        }
    }
}
