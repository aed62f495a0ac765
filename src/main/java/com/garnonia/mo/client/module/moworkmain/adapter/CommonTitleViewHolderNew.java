/*
 * Binds a section title the same way as CommonTitleViewHolder, but for WorkMainFragmentNew and
 * without CommBaseHolder: when urlIndex is set, the title row opens it in WebViewActivity. It adds
 * helpers that act on child views by id: setting a left icon on the title, showing or hiding a
 * view, attaching click listeners and setting text.
 */
package com.garnonia.mo.client.module.moworkmain.adapter;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.moworkmain.fragment.WorkMainFragmentNew;
import com.garnonia.mo.client.module.webview.WebViewActivity;
import com.garnonia.mo.client.module.webview.utils.WebViewTools;
import com.garnonia.mo.client.plugin.navigation.NavigationProxy;

public class CommonTitleViewHolderNew extends RecyclerView.ViewHolder {

    private TextView mTvTitle;
    private TextView tvEdit;
    private View titleLayout;

    private WorkMainFragmentNew workMainFragment;

    public CommonTitleViewHolderNew(View itemView, WorkMainFragmentNew workMainFragment) {
        super(itemView);
        this.workMainFragment = workMainFragment;
        titleLayout = itemView.findViewById(R.id.work_title_layout);
        mTvTitle = (TextView) itemView.findViewById(R.id.tv_title);
        tvEdit = (TextView) itemView.findViewById(R.id.tvEdit);
    }

    public void setData(final NavigationProxy itemBean) {
        if (itemBean != null) {
            mTvTitle.setText(itemBean.navigationName);
            // The listener is replaced or cleared on every bind, so a recycled holder does not
            // open the previous entry's URL.
            if (TextUtils.isEmpty(itemBean.urlIndex)) {
                titleLayout.setOnClickListener(null);
            } else {
                titleLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CrashTrail.getInstance().onClickEventEnter(v, CommonTitleViewHolderNew.class);
                        onClickTitle(itemBean);
                    }
                });
            }
        }

    }

    public void setTextViewdrawableLeft(int drawable) {
        if (mTvTitle != null) {
            // setCompoundDrawables draws with the bounds already on the drawable, so they are
            // fixed here at 8 by 38 pixels whatever the resource's own size; the fragment must be
            // attached, since getActivity() is dereferenced.
            Drawable icon = workMainFragment.getActivity().getResources().getDrawable(drawable);
            icon.setBounds(0, 0, 8, 38);
            mTvTitle.setCompoundDrawables(icon, null, null, null);
        }
    }

    /**
     * These helpers look the view up on each call and do nothing when the id is absent from this
     * item.
     */
    public void setVisible(int viewId, boolean visible) {
        View view = itemView.findViewById(viewId);
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setOnClickListener(int viewId, View.OnClickListener listener) {
        View view = itemView.findViewById(viewId);
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    public void setText(int viewId, String text) {
        // The id must name a TextView, because the cast runs before the null check.
        TextView view = (TextView) itemView.findViewById(viewId);
        if (view != null) {
            view.setText(text);
        }
    }

    //打开webView查看详情
    private void onClickTitle(NavigationProxy itemBean) {
        // Opens the page only while the fragment has an activity and WebViewTools.isCKX5WebView is
        // true; otherwise the tap does nothing.
        if (!TextUtils.isEmpty(itemBean.urlIndex) && workMainFragment.getActivity() != null && WebViewTools.isCKX5WebView) {
            WebViewActivity.actionStart(workMainFragment.getActivity(), itemBean.urlIndex, "");
        }
    }

}
