/*
 * Reports a public account detail query: success hands over only the inner DetailResultMessageBean
 * rather than the whole bean, and failure passes no data.
 */
package com.garnonia.mo.client.module.mochat.listener;

import com.garnonia.mo.client.module.mochat.bean.PublicAccountDetailBean;

public interface QueryPublicAccountDetailsListener {

    /**
     * 查询公众账号详情-成功回调
     * @param messageBean
     */
    public void onQueryPublicAccountDetailSuccess(PublicAccountDetailBean.DetailResultMessageBean messageBean);

    /**
     * 查询公众账号详情-失败回调
     */
    public void onQueryPublicAccountDetailError();
}
