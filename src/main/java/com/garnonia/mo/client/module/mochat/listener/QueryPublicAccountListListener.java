/*
 * Receives the results of three public account queries: the full list, the list filtered by
 * category, and the category tags. Each callback gets an isRefresh flag, the result bean and a
 * status flag, and there is no separate failure method.
 */
package com.garnonia.mo.client.module.mochat.listener;

import com.garnonia.mo.client.module.mochat.bean.PublicAccountBean;
import com.pingan.paimkit.module.chat.bean.PublicAccountClassifyBean;

public interface QueryPublicAccountListListener {

    /**
     * 查询公众账号列表-成功回调
     * @param bean
     */
    public void onQueryPublicAccountListSuccessFinish(boolean isRefresh, PublicAccountBean bean, boolean status);

    /**
     * 根据分类查询公众账号列表-成功回调
     * @param bean
     */
    public void onQueryPublicAccountListByClassifySuccessFinish(boolean isRefresh, PublicAccountBean bean, boolean status);

    /**
     * 查询公众账号标签分类-成功回调
     * @param bean
     */
    public void onQueryPublicAccountClassifySuccessFinish(boolean isRefresh, PublicAccountClassifyBean bean, boolean status);
}
