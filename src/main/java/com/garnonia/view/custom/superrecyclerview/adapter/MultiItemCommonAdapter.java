/*
 * Lets one list show several row layouts. getItemViewType asks the supplied MultiItemTypeSupport
 * for a type, based on the position and the item stored there. onCreateViewHolder then asks the
 * same support for that type's layout id and inflates it into a BaseRecyclerViewHolder.
 */
package com.garnonia.view.custom.superrecyclerview.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.garnonia.view.custom.superrecyclerview.support.MultiItemTypeSupport;
import com.garnonia.view.custom.superrecyclerview.viewholder.BaseRecyclerViewHolder;

import java.util.List;

/**
 * 多布局的适配器，支持多种不同的布局加载
 * <p/>
 */
public abstract class MultiItemCommonAdapter<T> extends CommonAdapter<T> {

    /**
     * 多布局支持
     */
    protected MultiItemTypeSupport<T> mMultiItemTypeSupport;

    public MultiItemCommonAdapter(Context context, List<T> datas, MultiItemTypeSupport<T> multiItemTypeSupport) {
        // 此处构造函数调用的是父类的构造函数，因为是多布局的情况，所以此处布局参数定为-1，说明布局在ViewHolder
        // 中是动态加载的，后边的onCreateViewHolder函数动态加载布局
        super(context, -1, datas);
        mMultiItemTypeSupport = multiItemTypeSupport;
    }

    @Override
    public int getItemViewType(int position) {
        // A position outside mDatas makes get throw before the support is consulted.
        return mMultiItemTypeSupport.getItemViewType(position, mDatas.get(position));
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every type that getItemViewType can return needs a valid layout id here, or inflation
        // throws a resource-not-found error.
        int layoutId = mMultiItemTypeSupport.getLayoutId(viewType);// 根据viewType返回布局id

        // 通过带context和int布局id参数的构造函数调用
        return new BaseRecyclerViewHolder(mContext, parent, layoutId);
    }

}
