package com.garnonia.mo.client.module.mochatsession.fragment;

/**
 * 收件箱里边是所有的消息
 */
public class AppNoticeInboxFragment extends AppNoticeTabFragment {
   
    
}
