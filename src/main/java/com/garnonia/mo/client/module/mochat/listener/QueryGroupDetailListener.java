/*
 * Reports a group detail query: the full GroupDetailedResult on success, or only an error string
 * on failure.
 */
package com.garnonia.mo.client.module.mochat.listener;

import com.garnonia.mo.client.module.mochat.bean.GroupDetailedResult;

public interface QueryGroupDetailListener {
    /**
     *查询成功
     * @param result
     */
    public void onSuccess(GroupDetailedResult result);

    /**
     *查询失败
     * @param error
     */
    public void onError(String error);

}
