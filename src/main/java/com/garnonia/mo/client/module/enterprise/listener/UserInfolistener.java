package com.garnonia.mo.client.module.enterprise.listener;

/**
 * 通知服务端完成入职回调
 */
public interface UserInfolistener {

	/**
	 * 完成入职设置
	 * @param isSuccess 是否成功
	 * @param errorCode 错误代码
	 */
	public void onSetUserInfoFinish(boolean isSuccess, int errorCode);
}
