package com.garnonia.mo.client.module.enterprise.listener;

import com.garnonia.mo.client.module.enterprise.bean.EnterprisePersonInfoBean;

/**
 * 通过userInfoId查询到用户信息的回调接口
 */
public interface QueryPersonInfoFromEnterpriseListener {

	/**
	 * 查询企业中人员信息，无论成功还是失败，都会回调该方法
	 * @param isSuccess 是否成功
	 * @param errorCode 错误代码
	 * @param bean 查询结果
	 */
	public void onQueryPersonInfoFinish(boolean isSuccess, int errorCode, EnterprisePersonInfoBean bean);
}
