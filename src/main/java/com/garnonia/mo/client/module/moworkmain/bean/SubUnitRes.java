/*
 * Server description of one sub-component: where its package, icon, jar and home page are stored,
 * its sizes and versions, its names, its description and its status, all as strings. The updating
 * flag is a public boxed Boolean that starts at false and has no accessor. Setting it to null and
 * then testing it in a condition throws NullPointerException on unboxing.
 */
package com.garnonia.mo.client.module.moworkmain.bean;

/**
 * 服务器端子组件信息的格式
 */
public class SubUnitRes {
    
    /** 需要更新内容 */
    private String updateContent;
    
    /** 上传到iobs的pkg包 */
    private String pkgUri;
    
    /** 图标uri */
    private String iconUri;

    /** 图标的iobs */
    private String iconIobsKey;
    
    /** jar包在iobs中对应的key */
    private String jarIobsKey;
    
    /** jar包大小 */
    private String jarSize;
    
    /** 版本号(jar包) */
    private String jarVersion;

    /** uniturl 外链 */
    private String unitUrl;
    
    /** 子组件名 */
    private String subUnit;
    
    /** 子组件描述 */
    private String subUnitDesc;
    
    /** 子组件ID */
    private String subUnitId;
    
    /** 子组件中文名 */
    private String subUnitName;
    
    /** 状态,0开启,1关闭,2协议 */
    private String subUnitStatus;
    
    /** 子组件版本号(数据库) */
    private String subUnitVersion;
    
    /** 子组件首页在iobs中对应的key */
    private String unitPageIobsKey;

    /** 初始Uri标签,用于组装新Url */
    private String unitPageUri;

    /** 子组件是否正在更新 */
    public Boolean updating = false;

    /**
     * Base URI tag that new URLs are built from.
     */
    public String getUnitPageUri() {
        return unitPageUri;
    }

    public void setUnitPageUri(String unitPageUri) {
        this.unitPageUri = unitPageUri;
    }

    /**
     * Package location, separate from the jar key below.
     */
    public String getPkgUri(){
        return pkgUri;
    }

    public void setPkgUri(String pkgUri){
        this.pkgUri = pkgUri;
    }

    public String getIconUri(){
        return iconUri;
    }

    public void setIconUri(String iconUri){
        this.iconUri = iconUri;
    }

    /**
     * Icon storage key, separate from iconUri.
     */
    public String getIconIobsKey() {
        return iconIobsKey;
    }

    public void setIconIobsKey(String iconIobsKey) {
        this.iconIobsKey = iconIobsKey;
    }

    /**
     * Jar storage key, distinct from the package URI.
     */
    public String getJarIobsKey() {
        return jarIobsKey;
    }

    public void setJarIobsKey(String jarIobsKey) {
        this.jarIobsKey = jarIobsKey;
    }

    /**
     * 获取jar大小
     */
    public String getJarSize() {
        // A string, so it must be parsed before any arithmetic.
        return jarSize;
    }

    /**
     * 设置jar大小
     */
    public void setJarSize(String jarSize) {
        this.jarSize = jarSize;
    }

    /**
     * 获取子组件jar包的版本号
     */
    public String getJarVersion() {
        // Jar version, kept apart from subUnitVersion, which comes from the database record.
        return jarVersion;
    }

    /**
     * 设置子组件jar包的版本号
     */
    public void setJarVersion(String jarVersion) {
        this.jarVersion = jarVersion;
    }

    /**
     * 获取子组件名
     */
    public String getSubUnit() {
        return subUnit;
    }

    /**
     * 设置子组件名
     */
    public void setSubUnit(String subUnit) {
        this.subUnit = subUnit;
    }

    /**
     * 获取子组件描述
     */
    public String getSubUnitDesc() {
        return subUnitDesc;
    }

    /**
     * 设置子组件描述
     */
    public void setSubUnitDesc(String subUnitDesc) {
        this.subUnitDesc = subUnitDesc;
    }

    /**
     * 获取子组件Id
     */
    public String getSubUnitId() {
        return subUnitId;
    }

    /**
     * 设置子组件Id
     */
    public void setSubUnitId(String subUnitId) {
        this.subUnitId = subUnitId;
    }

    /**
     * 获取子组件中文名
     */
    public String getSubUnitName() {
        return subUnitName;
    }

    /**
     * 设置子组件中文名
     */
    public void setSubUnitName(String subUnitName) {
        this.subUnitName = subUnitName;
    }

    /**
     * 获取子组件状态
     */
    public String getSubUnitStatus() {
        // Status codes are strings: "0" on, "1" off, "2" agreement; compare with equals.
        return subUnitStatus;
    }

    /**
     * 设置子组件状态
     */
    public void setSubUnitStatus(String subUnitStatus) {
        this.subUnitStatus = subUnitStatus;
    }

    /**
     * 获取子组件版本号
     */
    public String getSubUnitVersion() {
        // Both versions are strings and compare as text, so "10" sorts before "9".
        return subUnitVersion;
    }

    /**
     * 设置子组件版本号
     */
    public void setSubUnitVersion(String subUnitVersion) {
        this.subUnitVersion = subUnitVersion;
    }

    /**
     * 获取子组件首页在iobs中的地址
     */
    public String getUnitPageIobsKey() {
        return unitPageIobsKey;
    }

    /**
     * 设置子组件首页在iobs中的地址
     */
    public void setUnitPageIobsKey(String unitPageIobsKey) {
        this.unitPageIobsKey = unitPageIobsKey;
    }

    /**
     * 获取子组件链接地址
     */
    public String getUnitUrl() {
        return unitUrl;
    }

    /**
     * 设置子组件链接地址
     */
    public void setUnitUrl(String unitUrl) {
        this.unitUrl = unitUrl;
    }

    /**
     * 获取升级日志
     */
    public String getUpdateContent() {
        // Update log text shown to the user.
        return updateContent;
    }

    /**
     * 设置升级内容
     */
    public void setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
    }
}
