/*
 * Binds a hot-category entry to a cell by setting its icon from backgroundImageResId, its name and
 * its description; the fragment is kept both in this class's own field and in CommBaseHolder.
 */
package com.garnonia.mo.client.module.moworkmain.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.moworkmain.fragment.WorkMainFragment;
import com.garnonia.mo.client.plugin.navigation.NavigationProxy;

public class CommonHotCategoryHolder extends CommBaseHolder {

    private WorkMainFragment workMainFragment;

    private TextView mTvTitle;
    private TextView mTvDesc;
    private ImageView mIvIc;
    private View mViewLineRight;
    private View mViewLineBottom;

    public CommonHotCategoryHolder(View itemView, WorkMainFragment workMainFragment) {
        super(itemView ,workMainFragment);
        mIvIc = (ImageView) itemView.findViewById(R.id.iv_hot_category_ic);
        mTvTitle = (TextView) itemView.findViewById(R.id.tv_hot_category_title);
        mTvDesc = (TextView) itemView.findViewById(R.id.tv_hot_category_desc);
        mViewLineBottom = itemView.findViewById(R.id.view_line_bottom);
        mViewLineRight = itemView.findViewById(R.id.view_line_right);
        this.workMainFragment = workMainFragment;
    }

    @Override
    public void setData(NavigationProxy itemBean) {
        // itemBean must be non-null and backgroundImageResId a valid drawable resource, since
        // neither is checked; the divider views looked up in the constructor are not changed here.
        mIvIc.setImageResource(itemBean.backgroundImageResId);
        mTvTitle.setText(itemBean.navigationName);
        mTvDesc.setText(itemBean.desc);

    }

}
