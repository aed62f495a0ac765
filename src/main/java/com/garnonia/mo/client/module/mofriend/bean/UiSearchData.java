/*
 * Wraps a UiData search result with its own exception slot and a flag, false by default, for
 * marking a search that found a single person.
 */
package com.garnonia.mo.client.module.mofriend.bean;

import com.garnonia.mo.client.commons.https.mohttp.MessagingException;

/**
 * 获取联系人列表返回的数据封装
 */
public class UiSearchData {
    public UiData uiData;

    public MessagingException e;// 异常信息

    public boolean hasOnlyOnePerson = false;// 判断当前搜索成功后包含几个人,是否只有1个人!
}
