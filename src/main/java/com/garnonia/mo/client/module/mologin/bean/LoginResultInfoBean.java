/*
 * Holds the account and session data returned after registration or login, kept in private fields
 * with paired accessors. It is Serializable, so a non-null mapOfv can be serialized only if its
 * SyncBean type is serializable too.
 */
package com.garnonia.mo.client.module.mologin.bean;

import com.pingan.paimkit.module.datasysnc.bean.SyncBean;

import java.io.Serializable;

/**
 * 注册或登录之后的返回信息bean
 */
public class LoginResultInfoBean implements Serializable{

    /**
     * The credential and session strings are stored exactly as set, with no parsing or checks.
     */
    private String accesstoken;
    /**
     * Kept as a string, so callers parse it if they need a date.
     */
    private String expireDate;
    private String encryptkey;
    private String username;
    private String key;
    private String random;
    /**
     * Unset ints stay 0, systs stays 0 and pull stays false, so a zero cannot be told apart from a
     * missing value.
     */
    private int companyId;
    private int organizeId;
    private String conversationVersion;
    private String delFlag;
    private String manager;
    private String ticket;
    private String loginsession;
    /**
     * The only field whose type is not a primitive or a String.
     */
    private SyncBean mapOfv;
    private long systs;
    private boolean pull;
    /**
     * 针对登录开启header是否需要拉取过度同步消息标识的字段
     */
    public boolean isPull(){
        return pull;
    }
    /**
     * 针对登录开启header是否需要拉取过度同步消息标识的字段
     */
    public void setPull(boolean pull){
         this.pull=pull;
    }

    /**
     * header模块需要默认值的业务字段转到Body下
     */
    public long getSysts() {
        return systs;
    }
    /**
     * header模块需要默认值的业务字段转到Body下
     */
    public void setSysts(long systs) {
        this.systs = systs;
    }
    /**
     * 登录后服务端返回的session
     */
    public String getLoginsession() {
        return loginsession;
    }
    /**
     * 登录后服务端返回的session
     */
    public void setLoginsession(String loginsession) {
        this.loginsession = loginsession;
    }
    /**
     * 获取ofv
     */
    public SyncBean getMapOfv() {
        return mapOfv;
    }
    /**
     * 设置ofv
     */
    public void setMapOfv(SyncBean mapOfv) {
        this.mapOfv = mapOfv;
    }

    public String getAccesstoken() {
        return accesstoken;
    }

    public void setAccesstoken(String accesstoken) {
        this.accesstoken = accesstoken;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public String getEncryptkey() {
        return encryptkey;
    }

    public void setEncryptkey(String encryptkey) {
        this.encryptkey = encryptkey;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getRandom() {
        return random;
    }

    public void setRandom(String random) {
        this.random = random;
    }

    /**
     * Returns 0 until setCompanyId is called.
     */
    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public int getOrganizeId() {
        return organizeId;
    }

    public void setOrganizeId(int organizeId) {
        this.organizeId = organizeId;
    }

    public String getConversationVersion() {
        return conversationVersion;
    }

    public void setConversationVersion(String conversationVersion) {
        this.conversationVersion = conversationVersion;
    }

    public String getDelFlag() {
        return delFlag;
    }

    public void setDelFlag(String delFlag) {
        this.delFlag = delFlag;
    }

    public String getManager() {
        return manager;
    }

    public void setManager(String manager) {
        this.manager = manager;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }
}
