/*
 * Narrows the notice tab to pending notices, and its empty state shows an all-done image and text
 * while leaving the list view's visibility unchanged, unlike the base version.
 */
package com.garnonia.mo.client.module.mochatsession.fragment;

import android.view.View;

import com.garnonia.mo.client.R;

/**
 * 代办消息显示页面
 */
public class PendingMessageFragment extends AppNoticeTabFragment {

    @Override
    public void loadData() {
        loadMessages(NOTICE_STATUS_TO_DO, NOTICE_TYPE_ALL);
    }
    
    @Override
    protected void showEmptyTips() {
        mEmptyView.setImageDrawable(getResources().getDrawable(R.drawable.notice_all_done_icon));
        mEmptyText.setText(getText(R.string.notice_all_done));
        mEmptyLayout.setVisibility(View.VISIBLE);
    }
    
    
}
