/*
 * Single-choice picker: supplies a ChooseMemberOneBaseAdapter and turns each list click into one
 * setSelect call, which subclasses override to act on the chosen member.
 */
package com.garnonia.mo.client.module.mochat.activity.chooseMember;

import android.view.View;
import android.widget.AdapterView;

import com.garnonia.mo.client.module.mochat.activity.chooseMember.adapter.ChooseMemberOneBaseAdapter;
import com.garnonia.mo.client.module.mochat.activity.chooseMember.info.MemberInfo;

/**
 * Description：单选好友控制界面
 */

public class ChooseMemberOneBaseActivity extends ChooseMemberBaseActivity {
    /**
     * adapter
     */
    @Override
    protected void initAdapter() {
        super.initAdapter();
        // The adapter gets the list view and the shared screens map, which the base class creates
        // in initView before calling this.
        adapter = new ChooseMemberOneBaseAdapter(this, memberListView, screens);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        // position 0 is the search header
        if (adapter.getData() != null && adapter.getData().size() > 0) {
            // Subtracts the header row, so position 1 is the first data item; while filtering,
            // adapter data is the search result, so the index is into that list.
            setSelect(adapter.getData().get(position - 1));
        }
    }

    protected void setSelect(MemberInfo mInfo) {

    }

    @Override
    protected void initData() {
        super.initData();
    }


}
