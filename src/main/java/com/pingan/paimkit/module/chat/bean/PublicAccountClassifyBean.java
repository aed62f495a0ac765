/*
 * Carries one response for public account categories: a max version, response code and message, an
 * end flag, and the category list. Each category holds its content, version, member count, order
 * number, recommend id and status. Fields are public and can also be reached through getters and
 * setters.
 */
package com.pingan.paimkit.module.chat.bean;

import java.io.Serializable;
import java.util.List;

/**
 * <br> ClassName:   PublicAccountClassifyBean
 * <br> Description: 获取分类信息返回的数据
 */
public class PublicAccountClassifyBean implements Serializable{

    /**
     * [最大版本号]
     */
    public String maxVersion;
    /**
     * [相应编号]
     */
    public int responseCode;
    /**
     * [是否结束]
     */
    public boolean isEnd;
    /**
     * [响应内容]
     */
    public String responseMsg;
    /**
     * [内容列表]
     */
    public List<PublicAccountClassifyContentBean> list;

    /**
     * Explicit no-arg constructor. Every field starts at its Java default: null, 0 or false.
     */
    public PublicAccountClassifyBean() {

    }

    /**
     * Despite the date naming, this getter and setDateString read and write maxVersion. There is
     * no separate date field.
     */
    public String getDateString() {
        return maxVersion;
    }

    public void setDateString(String dateString) {
        this.maxVersion = dateString;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public boolean isEnd() {
        return isEnd;
    }

    public void setEnd(boolean end) {
        isEnd = end;
    }

    public String getResponseMsg() {
        return responseMsg;
    }

    public void setResponseMsg(String responseMsg) {
        this.responseMsg = responseMsg;
    }

    public List<PublicAccountClassifyContentBean> getList() {
        return list;
    }

    public void setList(List<PublicAccountClassifyContentBean> list) {
        this.list = list;
    }

    /**
     * Declared static, so it can be created without an outer instance. It is Serializable like the
     * outer bean.
     */
    public static class PublicAccountClassifyContentBean implements Serializable {
        /**
         * [分类内容]
         */
        public String content;
        /**
         * [当前分类对应公众号版本号]
         */
        public String lversion;
        /**
         * [最大版本号]
         */
        public String maxVersion;
        /**
         * 分类内公众号成员数
         */
        public int memberSize;
        /**
         * [顺序号]
         */
        public int orderno;
        /**
         * [分类的推荐id --(分类标识)]
         */
        public int recommendid;
        /**
         * [状态]
         */
        public int statue;

        /**
         * The nested maxVersion field has no getter or setter and is reachable only as a public
         * field.
         */
        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getLversion() {
            return lversion;
        }

        public void setLversion(String lversion) {
            this.lversion = lversion;
        }

        public int getMemberSize() {
            return memberSize;
        }

        public void setMemberSize(int memberSize) {
            this.memberSize = memberSize;
        }

        public int getOrderno() {
            return orderno;
        }

        public void setOrderno(int orderno) {
            this.orderno = orderno;
        }

        public int getRecommendid() {
            return recommendid;
        }

        public void setRecommendid(int recommendid) {
            this.recommendid = recommendid;
        }

        public int getStatue() {
            return statue;
        }

        public void setStatue(int statue) {
            this.statue = statue;
        }
    }

}
