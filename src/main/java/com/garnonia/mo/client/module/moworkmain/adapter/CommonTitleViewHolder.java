/*
 * Shows a section title. When the entry has a urlIndex, tapping the title row records the click
 * with CrashTrail and then opens that URL in WebViewActivity.
 */
package com.garnonia.mo.client.module.moworkmain.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.moworkmain.fragment.WorkMainFragment;
import com.garnonia.mo.client.module.webview.WebViewActivity;
import com.garnonia.mo.client.module.webview.utils.WebViewTools;
import com.garnonia.mo.client.plugin.navigation.NavigationProxy;

public class CommonTitleViewHolder extends CommBaseHolder  {

    private TextView mTvTitle;
    private View titleLayout;

    public CommonTitleViewHolder(View itemView, WorkMainFragment workMainFragment) {
        super(itemView ,workMainFragment);
        titleLayout = itemView.findViewById(R.id.work_title_layout);
        mTvTitle = (TextView) itemView.findViewById(R.id.tv_title);
    }

    @Override
    public void setData(final NavigationProxy itemBean) {
        if(itemBean != null){
            mTvTitle.setText(itemBean.navigationName);
            // The listener is set or cleared on every bind, so a recycled holder never keeps the
            // previous entry's click target.
            if( TextUtils.isEmpty(itemBean.urlIndex))
            {
                titleLayout.setOnClickListener(null);
            }else{
                titleLayout.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        CrashTrail.getInstance().onClickEventEnter(v, CommonTitleViewHolder.class);
                        onClickTitle(itemBean);
                    }
                });
            }
        }

    }

    //打开webView查看详情
    private void onClickTitle(NavigationProxy itemBean)
    {
        // The URL is checked again at click time. The page opens only while the fragment has an
        // activity and WebViewTools.isCKX5WebView is true; otherwise the tap does nothing.
        if( !TextUtils.isEmpty(itemBean.urlIndex) && workMainFragment.getActivity() != null && WebViewTools.isCKX5WebView) {
                WebViewActivity.actionStart(workMainFragment.getActivity(), itemBean.urlIndex, "");
        }
    }

}
