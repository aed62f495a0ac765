/*
 * Receives a login's outcome: the username on success, otherwise a LoginErrorBean.
 */
package com.pingan.paimkit.module.login.listener;

import com.pingan.paimkit.module.login.bean.LoginErrorBean;

public interface ILoginManagerListener {

    void onLoginSuccess(String username);

    void onLoginError(LoginErrorBean errorBean);
}
