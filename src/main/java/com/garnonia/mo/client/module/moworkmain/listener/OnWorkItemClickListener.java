/*
 * Click callbacks for the work page: one overload for work items and one for adverts, told apart
 * by argument type.
 */
package com.garnonia.mo.client.module.moworkmain.listener;

import android.view.View;

import com.garnonia.mo.client.module.moworkmain.bean.AdvertData;
import com.garnonia.mo.client.plugin.navigation.NavigationProxy;

public interface OnWorkItemClickListener {
    public void onItemClick(View view, NavigationProxy item);

    /**
     * 广告点击事件，跟工作项点击事件区分开
     */
    public void onItemClick(View view, AdvertData item);
}
