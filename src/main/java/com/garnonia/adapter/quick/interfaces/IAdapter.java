/*
 * Per-item callbacks for a list adapter: choose a layout resource id for an item, and bind an item
 * through the given helper.
 */
package com.garnonia.adapter.quick.interfaces;

import com.garnonia.adapter.quick.BaseAdapterHelper;

public interface IAdapter<T> {

    int getLayoutResId(T item, int layoutPosition);

    void onUpdate(BaseAdapterHelper helper, T item, int layoutPosition);
}
