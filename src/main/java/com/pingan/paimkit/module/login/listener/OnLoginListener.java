/*
 * Callback for one login attempt: success brings the login info with the sync data, and failure
 * brings an error bean.
 */
package com.pingan.paimkit.module.login.listener;

import com.pingan.paimkit.module.datasysnc.bean.SyncBean;
import com.pingan.paimkit.module.login.bean.LoginErrorBean;
import com.pingan.paimkit.module.login.bean.LoginInfoBean;

public interface OnLoginListener {

    void onLoginSuccess(LoginInfoBean infoBean, SyncBean syncBean);

    void onLoginError(LoginErrorBean errorBean);
}
