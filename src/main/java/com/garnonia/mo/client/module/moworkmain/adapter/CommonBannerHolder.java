/*
 * Row holder whose item view is itself a BannerView. Each setData ignores the passed
 * NavigationProxy and gives the banner a one-entry list holding a fixed local drawable.
 */
package com.garnonia.mo.client.module.moworkmain.adapter;

import android.view.View;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.moworkmain.bean.AdvertData;
import com.garnonia.mo.client.module.moworkmain.fragment.WorkMainFragment;
import com.garnonia.mo.client.module.moworkmain.view.BannerView;
import com.garnonia.mo.client.plugin.navigation.NavigationProxy;

import java.util.ArrayList;
import java.util.List;

public class CommonBannerHolder extends CommBaseHolder {

    public CommonBannerHolder(View itemView, WorkMainFragment workMainFragment) {
        super(itemView, workMainFragment);

        // The cast requires the row's layout root to be a BannerView, otherwise construction
        // throws ClassCastException.
        mBannerView = (BannerView) itemView;
        this.workMainFragment = workMainFragment;
    }

    @Override
    public void setData(NavigationProxy data) {
        super.setData(data);

        List<AdvertData> dataList = new ArrayList<>();

        AdvertData advertData = new AdvertData();
        // Only the resource id is set; the entry's other AdvertData fields keep their defaults.
        advertData.setResId(R.drawable.ic_work_banner);

        dataList.add(advertData);
        mBannerView.setData(dataList);
    }

    private WorkMainFragment workMainFragment;

    private BannerView mBannerView;

}
