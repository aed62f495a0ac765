package com.garnonia.mo.client.module.enterprise.listener;

import com.garnonia.mo.client.module.enterprise.bean.EnterpriseAddressInfoBean;

/**
 * 查询企业组织架构回调接口
 */
public interface QueryEnterpriseDetailListener {

	/**
	 * 查询企业组织架构详情，无论成功还是失败，都会回调该方法
	 * @param isSuccess 是否成功
	 * @param errorCode 错误代码形式
	 * @param bean 查询结果对象
	 */
	public void onQueryEnterpriseDetailFinish(boolean isSuccess, int errorCode, EnterpriseAddressInfoBean bean);
}
