package com.garnonia.mo.client.module.enterprise.listener;

import com.garnonia.mo.client.module.enterprise.bean.EnterpriseResultBean;

/**
 * 查询企业通讯录回调接口
 */
public interface QueryEnterpriseAddressListener {

	/**
	 * 企业通讯录查询，无论成功还是失败都会回调该方法
	 * @param isSuccess 是否成功
	 * @param errorCode 出错代码形式
	 * @param bean 查询结果
	 */
	public void onQueryEnterpriseAddressFinish(boolean isSuccess, int errorCode, EnterpriseResultBean bean);
}
