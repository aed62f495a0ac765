/*
 * Binds an industry-selection entry: icon, title, description, and a row of label TextViews built
 * from the comma-separated label string. setLabel reuses the label views already in mLabelLayout,
 * removes the surplus ones and inflates only the missing ones, so a recycled holder does not
 * rebuild the whole row. Clicks on the whole item are cleared, and only the view-detail text
 * reaches the holder's own click handling.
 */
package com.garnonia.mo.client.module.moworkmain.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnonia.lib.androidtools.tool.DeviceTool;
import com.garnonia.lib.androidtools.util.TextUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.moworkmain.fragment.WorkMainFragment;
import com.garnonia.mo.client.plugin.navigation.NavigationProxy;

public class CommonIndustrySelectionHolder extends CommBaseHolder {

    private TextView mTvTitle;
    private TextView mTvDesc;
    private ImageView mIvIc;
    private View mViewLineBottom;
    private View mViewLineRight;
    private LinearLayout mLabelLayout;
    private TextView mTvViewDetail;

    public CommonIndustrySelectionHolder(View itemView, WorkMainFragment workMainFragment) {
        super(itemView, workMainFragment);
        mIvIc = (ImageView) itemView.findViewById(R.id.iv_industry_selection_ic);
        mTvTitle = (TextView) itemView.findViewById(R.id.tv_industry_selection_title);
        mTvDesc = (TextView) itemView.findViewById(R.id.tv_industry_selection_desc);
        mLabelLayout = (LinearLayout) itemView.findViewById(R.id.ll_label_layout);
        mTvViewDetail = (TextView) itemView.findViewById(R.id.tv_work_view_detail);
        mViewLineBottom = itemView.findViewById(R.id.view_line_bottom);
        // Clearing the item's listener and setting this on the detail text means CommBaseHolder's
        // click handling runs only from that text.
        mItemView.setOnClickListener(null);
        mTvViewDetail.setOnClickListener(this);
    }

    @Override
    public void setData(NavigationProxy itemBean) {
        mIvIc.setImageResource(itemBean.backgroundImageResId);
        mTvTitle.setText(itemBean.navigationName);
        mTvDesc.setText(itemBean.desc);
        String label = itemBean.label;

        // split drops trailing empty strings, so "a,b," gives two labels, while "a,,b" gives three
        // with an empty middle one; an empty or null label clears the row.
        if(!TextUtil.isEmpty(label)){
            setLabel(label.split(","));
        }else {
            setLabel(null);
        }

    }


    /**
     * Example: with three children and labels "x,y", the first loop sets two texts and stops with
     * lastViewIndex 1, the second removes child 2, and the third adds none. With one child and
     * "x,y,z", lastViewIndex is 0 and two views are inflated, each with the 5dp left margin.
     */
    private void setLabel(String[] label){
        boolean isFirst = true;
        if(label == null || label.length == 0){
            mLabelLayout.removeAllViews();
            return;
        }

        // lastViewIndex ends as the last reused child, or -1 when the layout had no children, and
        // both the removal and inflation loops start from it.
        int lastViewIndex = -1;
        int modifyViewCount = mLabelLayout.getChildCount();
        int i = 0;
        // reuse existing label views first
        for (; i < modifyViewCount; i++) {
            TextView labelView = (TextView) mLabelLayout.getChildAt(i);
            if (i < label.length) {
                labelView.setText(label[i]);
                isFirst = false;
                lastViewIndex = i;
            } else {
                lastViewIndex = i - 1;
                break;
            }
        }
        for (i = modifyViewCount - 1; i > lastViewIndex; i--) {
            mLabelLayout.removeViewAt(i);
        }
        for (i = lastViewIndex + 1; i < label.length; i++) {
            TextView labelView = (TextView) LayoutInflater.from(workMainFragment.getContext()).inflate(R.layout.work_item_industry_selection_label, null, false);
            labelView.setText(label[i]);
            // Only a label inflated into an empty row goes without the margin, since isFirst is
            // cleared as soon as any child is reused.
            if (isFirst) {
                isFirst = false;
            } else {
                labelView.setLayoutParams(getLabelLayoutParams());
            }
            mLabelLayout.addView(labelView);
        }
    }

    private LinearLayout.LayoutParams getLabelLayoutParams() {
        // A fresh params object has zero margins, so the result is a left margin of 5dp converted
        // to pixels and nothing else.
        int dp5 = DeviceTool.getInstance().dipToPX(workMainFragment.getContext(), 5);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(params.leftMargin + dp5, params.topMargin, params.rightMargin, params.bottomMargin);
        return params;
    }
}
