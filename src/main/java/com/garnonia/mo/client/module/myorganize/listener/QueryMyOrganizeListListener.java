/*
 * Callback through which MyOrganizePresenter reports a list query result, echoing its isFirstQuery
 * flag.
 */
package com.garnonia.mo.client.module.myorganize.listener;

import com.garnonia.mo.client.module.myorganize.bean.OrganizeBean;

/**
 * @description: 获取我的组织的回调
 */
public interface QueryMyOrganizeListListener {
    void onQueryMyOrganizeListFinish(boolean isFirstQuery, boolean success, int resultCode, OrganizeBean bean);
}
