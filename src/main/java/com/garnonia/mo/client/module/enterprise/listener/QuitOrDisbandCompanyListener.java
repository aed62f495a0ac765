package com.garnonia.mo.client.module.enterprise.listener;

/**
 * 主动退出或解散企业
 */
public interface QuitOrDisbandCompanyListener {

	/**
	 * Passed as the type to quitOrDisbandCompany: 1 quits, 2 disbands.
	 */
	public int TYPE_QUITE = 1;
	public int TYPE_DISBAND = 2;
	
	/**
	 * 操作企业结束，不论成功或失败都会回调这个方法
	 * @param isSuccess 是否成功
	 * @param errorCode 错误代码
	 */
	public void onQuitOrDisbandCompanyFinish(boolean isSuccess, int errorCode);
}
