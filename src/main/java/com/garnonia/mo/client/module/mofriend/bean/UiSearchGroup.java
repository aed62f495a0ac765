/*
 * Holds grouped search results as a list of UiSearchGroupData together with the exception from a
 * failed search; the list stays null until it is assigned.
 */
package com.garnonia.mo.client.module.mofriend.bean;

import com.garnonia.mo.client.commons.https.mohttp.MessagingException;

import java.util.List;

public class UiSearchGroup {
    public List<UiSearchGroupData> uiSearchGroupData;

    public MessagingException e;// 异常信息

}
