/*
 * Adapts a list of NavigationProxy entries to a RecyclerView, choosing a layout and holder for
 * each entry from its uiType. getItemViewType reads uiType, onCreateViewHolder inflates the
 * matching layout and builds a holder tied to the WorkMainFragment, and onBindViewHolder passes
 * the entry to any holder that is a CommBaseHolder. All of these methods share one list, which
 * setDatas replaces before refreshing the whole view.
 */
package com.garnonia.mo.client.module.moworkmain.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.moworkmain.bean.ComponetConstans;
import com.garnonia.mo.client.module.moworkmain.fragment.WorkMainFragment;
import com.garnonia.mo.client.module.moworkmain.listener.OnWorkItemClickListener;
import com.garnonia.mo.client.plugin.navigation.NavigationProxy;

import java.util.List;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private OnWorkItemClickListener mOnWorkItemClickListener;
    private WorkMainFragment workMainFragment;
    private static String TAG = "RecyclerViewAdapter";

    public List<NavigationProxy> getDatas() {
        return mDatas;
    }

    /**
     * A null or empty list is ignored, so the rows already shown stay in place. Otherwise the list
     * is stored by reference and every row is redrawn.
     */
    public void setDatas(List<NavigationProxy> mDatas) {
        if (mDatas == null || mDatas.size() == 0)
            return;
        this.mDatas = mDatas;
        notifyDataSetChanged();
    }

    /**
     * Returns null rather than throwing when no list is set or the position is outside 0..size-1.
     * For example, position 3 on a 3-entry list gives null.
     */
    public NavigationProxy getItemData(int postion) {
        if (mDatas != null && postion >= 0 && postion < mDatas.size()) {
            return mDatas.get(postion);
        }
        return null;
    }

    private List<NavigationProxy> mDatas;

    public RecyclerViewAdapter(WorkMainFragment workMainFragment) {
        mContext = workMainFragment.getActivity();
        this.workMainFragment = workMainFragment;
    }

    /**
     * Unlike setDatas, this constructor stores the list even if it is null or empty, and it does
     * not notify the view.
     */
    public RecyclerViewAdapter(WorkMainFragment workMainFragment, List<NavigationProxy> mDatas) {
        mContext = workMainFragment.getActivity();
        this.workMainFragment = workMainFragment;
        this.mDatas = mDatas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // holder stays null for any viewType not listed in the switch, such as the -1 that
        // getItemViewType returns for a position past the end.
        RecyclerView.ViewHolder holder = null;
        View view;
        switch (viewType) {
            case ComponetConstans.UI_TYPE_TITLE:
                view = LayoutInflater.from(mContext).inflate(R.layout.work_item_title, parent, false);
                holder = new CommonTitleViewHolder(view, workMainFragment);
                break;
            case ComponetConstans.UI_TYPE_COMPONET:
                view = LayoutInflater.from(mContext).inflate(R.layout.work_item_layout, parent, false);
                holder = new CommonContentViewHolder(view, workMainFragment);
                break;
            case ComponetConstans.UI_TYPE_HOT_CATEGORY:
                view = LayoutInflater.from(mContext).inflate(R.layout.work_item_hot_category, parent, false);
                holder = new CommonHotCategoryHolder(view, workMainFragment);
                break;
            case ComponetConstans.UI_TYPE_INDUSTRY_SELECTION:
                view = LayoutInflater.from(mContext).inflate(R.layout.work_item_industry_selection, parent, false);
                holder = new CommonIndustrySelectionHolder(view, workMainFragment);
                break;
            case ComponetConstans.UI_TYPE_AD_BANNER:
                view = LayoutInflater.from(mContext).inflate(R.layout.work_item_banber, parent, false);
                holder = new CommonBannerHolder(view, workMainFragment);
                break;
            case ComponetConstans.UI_TYPE_AD_OFFICE:
                view = LayoutInflater.from(mContext).inflate(R.layout.work_item_ad_office, parent, false);
                holder = new CommonAdOfficeHolder(view, workMainFragment);
                break;
            case ComponetConstans.UI_TYPE_EMPTY:
                view = LayoutInflater.from(mContext).inflate(R.layout.work_item_empty_layout, parent, false);
                holder = new CommEmptyHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the end map to -1, which matches no case in onCreateViewHolder.
        return position < mDatas.size() ? mDatas.get(position).uiType : -1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position >= mDatas.size())
            return;
        // Each bound holder is marked non-recyclable, so RecyclerView will not reuse it for
        // another position.
        holder.setIsRecyclable(false);
        NavigationProxy workItemBean = mDatas.get(position);
        // Holders that are not a CommBaseHolder receive no data, because setData is the only
        // binding done here.
        if (holder instanceof CommBaseHolder) {
            ((CommBaseHolder) holder).setData(workItemBean);
        }
    }

    @Override
    public int getItemCount() {
        return mDatas != null ? mDatas.size() : 0;
    }

    public OnWorkItemClickListener getOnWorkItemClickListener() {
        return mOnWorkItemClickListener;
    }

    public void setOnWorkItemClickListener(OnWorkItemClickListener mOnWorkItemClickListener) {
        this.mOnWorkItemClickListener = mOnWorkItemClickListener;
    }


}
