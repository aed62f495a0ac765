/*
 * Callback for MyOrganizePresenter's keyword colleague search result.
 */
package com.garnonia.mo.client.module.myorganize.listener;

import com.garnonia.mo.client.module.myorganize.bean.OrganizeBean;

public interface QueryOrganizeColleagueByKeyListener {
    void onQueryOrganizeColleagueFinish(boolean success, int resultCode, OrganizeBean bean);
}
