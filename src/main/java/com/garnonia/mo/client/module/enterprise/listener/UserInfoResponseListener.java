/*
 * Callback that reports whether a user-info fetch succeeded, with its bean and error code.
 */
package com.garnonia.mo.client.module.enterprise.listener;

import com.garnonia.mo.client.module.mologin.bean.UserInfoBean;

public interface UserInfoResponseListener {

	public void onGetUserInfoFinish(boolean result, UserInfoBean bean, int errCode);
}
