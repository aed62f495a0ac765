/*
 * Serializable holder for one company's details as plain public fields, with no behaviour of its
 * own. createTime and updateTime are kept as strings, so any date parsing is up to callers.
 */
package com.garnonia.mo.client.module.enterprise.bean;

import java.io.Serializable;

public class EnterpriseAddressDetailBean implements Serializable {

    /**
     * 公司id
     */
    public int companyId;

    /**
     * 公司logo
     */
    public String companyLogoUrl;

    /**
     * 公司名称
     */
    public String companyName;

    /**
     * 公司简称
     */
    public String companyShortName;

    /**
     * 发票抬头
     */
    public String invoiceTitle;

    /**
     * 公司代码
     */
    public String companyTaxNo;

    /**
     * 关联手机号
     */
    public String mobilephone;
    
    /**
     *用户名称
     */
    public String username;
    
    /**
     * 创建时间
     */
    public String createTime;
    
    /**
     * 修改时间
     */
    public String updateTime;
    
    /**
     * 创建用户
     */
    public String createUser;
}
