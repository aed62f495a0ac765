/*
 * Maps each item to a view type and each type to a layout.
 */
package com.garnonia.view.custom.superrecyclerview.support;

/**
 * 多布局支持
 * <p/>
 */
public interface MultiItemTypeSupport<T>
{
    int getLayoutId(int itemType);

    int getItemViewType(int position, T t);
}
