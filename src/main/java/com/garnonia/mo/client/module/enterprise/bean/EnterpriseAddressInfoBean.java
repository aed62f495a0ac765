/*
 * Response wrapper whose body field holds the company details of a BaseResult reply.
 */
package com.garnonia.mo.client.module.enterprise.bean;

import com.pingan.mo.volley.volley.base.BaseResult;

/**
 * 公司详情
 *
 */
public class EnterpriseAddressInfoBean extends BaseResult {
	public EnterpriseAddressDetailBean body;
	
}
