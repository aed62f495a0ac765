/*
 * Response wrapper whose body holds one member's EnterpriseInfo in a BaseResult reply.
 */
package com.garnonia.mo.client.module.enterprise.bean;

import com.pingan.mo.volley.volley.base.BaseResult;

/**
 * 公司详情
 *
 */
public class EnterprisePersonInfoBean extends BaseResult {
    public EnterpriseInfo body;

}
