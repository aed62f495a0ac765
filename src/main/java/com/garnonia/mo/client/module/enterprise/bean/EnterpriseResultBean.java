/*
 * Response wrapper whose body is the list of company members in a BaseResult reply.
 */
package com.garnonia.mo.client.module.enterprise.bean;

import com.pingan.mo.volley.volley.base.BaseResult;

import java.util.List;

/**
 * 公司成员列表包体实体
 *
 */
public class EnterpriseResultBean extends BaseResult {
    public List<EnterpriseInfo> body;
}
