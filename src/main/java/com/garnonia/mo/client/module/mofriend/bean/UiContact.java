/*
 * Serializable row model for the address-book screen, where one instance stands for an
 * organisation, a person, a grouping label or a selection entry, depending on type. Fields are
 * public and set directly, and the few accessors just mirror them. Identity rests on umId alone:
 * equals and hashCode ignore every other field, so two rows with the same umId count as one in
 * sets and maps, whatever their type.
 */
package com.garnonia.mo.client.module.mofriend.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 通讯录界面数据封装类(接口)
 * <br/><b>⚠注意：固定</b> {@link #equals(Object)} {@link #hashCode()} 是根据umId判断
 * <br/>该类代表着通讯录界面数据，其中两个参数需要强调，type和umId。
 * <br/><b>⚠注意：固定</b> {@link #TYPE_PERSON}方式的数据，umId代表着对应的MO号，该值可能会改变，存储在本地的进行更新。（通讯录界面固定处理）
 * <br/><b>⚠注意：固定</b> {@link #TYPE_ORG}方式的数据，umId代表着对应的deptId，该值可能会改变，存储在本地的进行更新。（通讯录界面固定处理）
 * <br/><b>联系人⚠注意：固定</b> {@link #type}属性 只能 是 {@link #TYPE_SELECT} {@link #TYPE_GROUPING} {@link #TYPE_PERSON} {@link #TYPE_ORG}
 * <br/><b>identity注意：固定</b>  {@link #identity}属性 只能 是 {@link #VIP} {@link #PROTECTED}{@link #COMMON}
 */
public class UiContact implements Serializable, Comparable<UiContact> {
    public static final int TYPE_ORG = 0;// 企业通讯录
    public static final int TYPE_PERSON = 1;// 个人通讯录
    public static final int TYPE_GROUPING = 2;// 分组标签
    public static final int TYPE_SELECT = 3;// 选择功能

    public static final int VIP = 10;// VIP客户
    public static final int COMMON = 11;// 临时用户
    public static final int PROTECTED = 12;// 便捷金融用户
    private static final long serialVersionUID = -5469333577445576691L;
    //type属性构造起来，不要乱七八糟来，只能是{@link #TYPE_ORG }和{@link #TYPE_PERSON}
    public int type = -1;
    //deptId和dumId 是互斥的所有的通讯录数据都会生成一个id就是这个deptId和dumId，这个值有可能会别更改（无奈的需求-。-）
    public String deptId;
    /**
     * Changing umId on an instance already stored in a HashSet, or used as a HashMap key, leaves
     * it filed under its old hash, so lookups then miss it; remove it, change the ID, then add it
     * back.
     */
    public String umId;
    public String name;
    public String subName;
    public String email;
    public String jid;
    public String orgId;
    public String borrowOrg;
    public String iconUrl;
    public int headImageResId;
    public boolean isFirstPeople;
    /**
     * Meant to hold VIP (10), COMMON (11) or PROTECTED (12); setIdentity stores any int without
     * checking it against these.
     */
    public int identity = COMMON;//默认都是临时用户
    public int removeState = 2;
    public boolean isSelected = false;//判断是否为图添加的通讯录该字段
    // 如果为true底部显示添加，否则显示确定
    public boolean isAddPersion = false;//是否显示添加，还是确定按钮
    public String deptNum = "";//用来保存每个组的人数：例如（智能化部 10）10就是人数
    public String upOrgId;//父部门id
    public String companyName;
    public String job = "";
    public boolean isLeader = false;
    //企业通讯录新增手机号列表，固定电话列表，是否开通IM，是否通话，短信，邮件
    public List<PhoneNumber> cellphones;
    public List<PhoneNumber> telphones;
    //互斥的两个字段#seniorManager 高管#deptManager 管理者
    public int seniorManager;//是否是企业高管,1是0否
    public int deptManager;//部门主管（人员管理者）//1是0否

    //0未开通,1开通
    public int imFlag = 0;

    public UiContact() {

    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int getIdentity() {
        return identity;
    }

    public void setIdentity(int identity) {
        this.identity = identity;
    }

    @Override
    public String toString() {
        return "UiContact{" +
                "type=" + type +
                ", deptId='" + deptId + '\'' +
                ", umId='" + umId + '\'' +
                ", name='" + name + '\'' +
                ", subName='" + subName + '\'' +
                ", email='" + email + '\'' +
                ", jid='" + jid + '\'' +
                ", orgId='" + orgId + '\'' +
                ", borrowOrg='" + borrowOrg + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", headImageResId=" + headImageResId +
                ", isFirstPeople=" + isFirstPeople +
                ", identity=" + identity +
                ", removeState=" + removeState +
                ", upOrgId='" + upOrgId + '\'' +
                ", isSelected=" + isSelected +
                ", isAddPersion=" + isAddPersion +
                ", deptNum='" + deptNum + '\'' +
                ", companyName='" + companyName + '\'' +
                ", job='" + job + '\'' +
                ", isLeader=" + isLeader +
                ", imFlag=" + imFlag +
                ", seniorManager=" + seniorManager +
                ", deptManager=" + deptManager +
                '}';
    }

    @Override
    public int compareTo(UiContact another) {
        // Returns 0 for every pair, so a stable sort such as Collections.sort leaves a list of
        // contacts in its input order.
        return 0;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // For umId "abc" the result is 31 * 1 + "abc".hashCode(); a null or empty umId gives 31 *
        // 1 + 0 = 31, which matches equals, since equals treats null and empty as the same ID.
        int result = 1;
        result = prime * result + ((TextUtils.isEmpty(umId)) ? 0 : umId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
        // UiContact, even with the same umId.
        if (getClass() != obj.getClass())
            return false;
        UiContact other = (UiContact) obj;
        // TextUtils.isEmpty is true for both null and "", so a contact with umId null equals one
        // with umId ""; otherwise the two strings must match exactly.
        if (TextUtils.isEmpty(umId)) {
            if (!TextUtils.isEmpty(other.umId))
                return false;
        } else if (!umId.equals(other.umId))
            return false;
        return true;
    }

}
