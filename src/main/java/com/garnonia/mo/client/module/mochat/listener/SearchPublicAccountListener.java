/*
 * Reports a public account search: the SearchPublicAccountBean on success, or a callback with no
 * arguments on failure.
 */
package com.garnonia.mo.client.module.mochat.listener;

import com.garnonia.mo.client.module.mochat.bean.SearchPublicAccountBean;

public interface SearchPublicAccountListener {

    /**
     * 搜索公众账号-成功回调
     * @param searchResult
     */
    public void searchPublicAccountSuccess(SearchPublicAccountBean searchResult);

    /**
     * 搜索公众账号-失败回调
     */
    public void searchPublicAccountError();
}
